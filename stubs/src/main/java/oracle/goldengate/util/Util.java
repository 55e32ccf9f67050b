// Stand-in for the replication host's framework (not served by any registry): creates instances by class name.
package oracle.goldengate.util;

public class Util {
    public static Object newInstance(String className) {
        return newInstance(className, new Object[0], new Class<?>[0]);
    }

    public static Object newInstance(String className, Object[] args, Class<?>[] types) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new ConfigException("Unable to create an instance of [" + className + "].", e);
        }
    }
}

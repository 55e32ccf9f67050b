// Stand-in for the replication host's framework (not served by any registry): a configuration error.
package oracle.goldengate.util;

public class ConfigException extends GGException {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}

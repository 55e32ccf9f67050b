// Stand-in for the replication host's framework (not served by any registry): its general runtime exception.
package oracle.goldengate.util;

public class GGException extends RuntimeException {
    public GGException(String message) {
        super(message);
    }

    public GGException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the replication host's framework (not served by any registry): an unparsable meta-column template.
package oracle.goldengate.datasource.metacolumn;

public class MetaColumnException extends Exception {
    public MetaColumnException(String message) {
        super(message);
    }
}

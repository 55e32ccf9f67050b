// Stand-in for the replication host's framework (not served by any registry): the status of an event.
package oracle.goldengate.datasource;

public class GGDataSource {
    public enum Status { OK, ABEND }
}

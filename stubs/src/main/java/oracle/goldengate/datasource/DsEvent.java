// Stand-in for the replication host's framework (not served by any registry): an event passed with each call.
package oracle.goldengate.datasource;

public class DsEvent {
}

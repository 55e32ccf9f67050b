// Stand-in for the replication host's framework (not served by any registry): the host's configuration.
package oracle.goldengate.datasource;

public class DsConfiguration {
}

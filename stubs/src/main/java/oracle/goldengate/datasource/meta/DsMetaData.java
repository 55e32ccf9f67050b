// Stand-in for the replication host's framework (not served by any registry): the host's metadata.
package oracle.goldengate.datasource.meta;

public class DsMetaData {
}

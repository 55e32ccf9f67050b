// Stand-in for the replication host's framework (not served by any registry): the handler's view of a transaction.
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.DsMetaData;

public class Tx {
    private final DsTransaction transaction;

    public Tx(DsTransaction transaction, DsMetaData metaData, DsConfiguration config) {
        this.transaction = transaction;
    }

    public DsTransaction getTransaction() {
        return transaction;
    }

    public String getTranID() {
        return transaction.getTranID();
    }
}

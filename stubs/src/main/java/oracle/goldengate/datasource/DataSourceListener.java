// Stand-in for the replication host's framework (not served by any registry): the events a handler receives.
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

public interface DataSourceListener {
    void init(DsConfiguration conf, DsMetaData metaData);

    GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx);

    GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op);

    GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx);

    GGDataSource.Status transactionRollback(DsEvent e, DsTransaction tx);

    void destroy();
}

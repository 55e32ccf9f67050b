// Stand-in for the replication host's framework (not served by any registry): formats operations into messages.
package oracle.goldengate.format;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.TableMetaData;

public interface NgFormatter {
    NgFormattedData createNgFormattedData();

    void formatOp(DsTransaction tx, DsOperation op, TableMetaData tableMeta, NgFormattedData data);
}

// Stand-in for the replication host's framework (not served by any registry): the handler's view of an operation.
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

public class Op {
    private final DsOperation operation;
    private final TableMetaData tableMeta;

    public Op(DsOperation operation, TableMetaData tableMeta, DsConfiguration config) {
        this.operation = operation;
        this.tableMeta = tableMeta;
    }

    public DsOperation getOperation() {
        return operation;
    }

    public DsOperation.OpType getOperationType() {
        return operation.getOperationType();
    }

    public TableMetaData getTableMeta() {
        return tableMeta;
    }

    public TableName getTableName() {
        return tableMeta.getTableName();
    }

    public DsColumn getColumn(int index) {
        return operation.getColumns().get(index);
    }

    public String getPosition() {
        return operation.getPosition();
    }

    public long getTimestamp() {
        return operation.getTimestamp();
    }
}

// Stand-in for the replication host's framework (not served by any registry): one captured operation.
package oracle.goldengate.datasource;

import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.meta.TableMetaData;

public class DsOperation {
    public enum OpType {
        INSERT, UPDATE, PK_UPDATE, DELETE, TRUNCATE;

        public boolean isDelete() {
            return this == DELETE;
        }

        public boolean isPkUpdate() {
            return this == PK_UPDATE;
        }

        public boolean isTruncate() {
            return this == TRUNCATE;
        }
    }

    private final OpType opType;
    private final TableMetaData tableMetaData;
    private final List<DsColumn> columns;
    private final Map<String, String> tokens;
    private final String position;
    private final long timestamp;

    public DsOperation(OpType opType, TableMetaData tableMetaData, List<DsColumn> columns,
            Map<String, String> tokens, String position, long timestamp) {
        this.opType = opType;
        this.tableMetaData = tableMetaData;
        this.columns = columns;
        this.tokens = tokens;
        this.position = position;
        this.timestamp = timestamp;
    }

    public OpType getOperationType() {
        return opType;
    }

    public TableMetaData getTableMetaData() {
        return tableMetaData;
    }

    public List<DsColumn> getColumns() {
        return columns;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    public String getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

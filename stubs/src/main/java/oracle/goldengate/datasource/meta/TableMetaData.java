// Stand-in for the replication host's framework (not served by any registry): a table's name and columns.
package oracle.goldengate.datasource.meta;

import java.util.List;
import java.util.stream.Collectors;

public class TableMetaData {
    private final TableName tableName;
    private final List<ColumnMetaData> columns;

    public TableMetaData(TableName tableName, List<ColumnMetaData> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public TableName getTableName() {
        return tableName;
    }

    public List<ColumnMetaData> getColumnMetaData() {
        return columns;
    }

    public List<ColumnMetaData> getKeyColumns() {
        return columns.stream().filter(ColumnMetaData::isKeyCol).collect(Collectors.toList());
    }
}

// Stand-in for the replication host's framework (not served by any registry): one column of a table.
package oracle.goldengate.datasource.meta;

public class ColumnMetaData {
    private final String columnName;
    private final int index;
    private final boolean keyCol;

    public ColumnMetaData(String columnName, int index, boolean keyCol) {
        this.columnName = columnName;
        this.index = index;
        this.keyCol = keyCol;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getIndex() {
        return index;
    }

    public boolean isKeyCol() {
        return keyCol;
    }
}

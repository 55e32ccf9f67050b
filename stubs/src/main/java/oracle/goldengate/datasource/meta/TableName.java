// Stand-in for the replication host's framework (not served by any registry): a table's name, SCHEMA.TABLE.
package oracle.goldengate.datasource.meta;

public class TableName {
    private final String originalName;

    public TableName(String originalName) {
        this.originalName = originalName;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getSchemaName() {
        int dot = originalName.lastIndexOf('.');
        return dot < 0 ? "" : originalName.substring(0, dot);
    }

    public String getShortName() {
        return originalName.substring(originalName.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() {
        return originalName;
    }
}

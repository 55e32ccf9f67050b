// Stand-in for the replication host's framework (not served by any registry): a column's before and after values.
package oracle.goldengate.datasource;

public class DsColumn {
    private final String before;
    private final String after;

    public DsColumn(String before, String after) {
        this.before = before;
        this.after = after;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    public String getBeforeValue() {
        return before;
    }

    public String getAfterValue() {
        return after;
    }
}

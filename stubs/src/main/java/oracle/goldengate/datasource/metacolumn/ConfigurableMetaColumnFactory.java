// Stand-in for the replication host's meta-column factory (not served by any registry): comma-separated
// ${keyword}s, each named by its keyword: ${tablename}, ${optype}, ${position} (text), ${timestamp} (long),
// ${primarykeycolumns} (list) and ${alltokens} (map of the operation's tokens).
package oracle.goldengate.datasource.metacolumn;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.ColumnMetaData;

public class ConfigurableMetaColumnFactory {
    /**
     * Only these six keywords are accepted, while the host's own meta-column factory knows more,
     * so a template that the host takes can fail here with MetaColumnException.
     */
    private static final List<String> KEYWORDS =
            List.of("tablename", "optype", "position", "timestamp", "primarykeycolumns", "alltokens");

    private final List<String> keywords = new ArrayList<>();

    public ConfigurableMetaColumnFactory(String template) throws MetaColumnException {
        for (String item : template.split(",")) {
            String keyword = item.trim();
            String name = keyword.length() < 3 ? "" : keyword.substring(2, keyword.length() - 1).toLowerCase();
            if (!keyword.startsWith("${") || !keyword.endsWith("}") || !KEYWORDS.contains(name)) {
                throw new MetaColumnException("Unknown meta-column [" + keyword + "].");
            }
            keywords.add(name);
        }
    }

    public List<MetaColumn> getMetaColumns(Op op, DsOperation.OpType opType) {
        List<MetaColumn> columns = new ArrayList<>();
        for (String keyword : keywords) {
            switch (keyword) {
            case "tablename":
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.STRING, op.getTableName().getOriginalName()));
                break;
            case "optype":
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.STRING, opType.name()));
                break;
            case "position":
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.STRING, op.getPosition()));
                break;
            case "timestamp":
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.LONG, op.getTimestamp()));
                break;
            case "primarykeycolumns":
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.LIST, op.getTableMeta().getKeyColumns().stream()
                        .map(ColumnMetaData::getColumnName).collect(Collectors.toList())));
                break;
            default:
                columns.add(new MetaColumn(keyword, MetaColumn.ValueType.MAP, op.getOperation().getTokens()));
            }
        }
        return columns;
    }

    @Override
    public String toString() {
        return keywords.stream().map(k -> "    ${" + k + "}").collect(Collectors.joining(System.lineSeparator()));
    }
}

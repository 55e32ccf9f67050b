// Stand-in for the replication host's template resolver (not served by any registry): literal text mixed with
// ${fullyQualifiedTableName}, ${schemaName}, ${tableName}, ${opType}, ${primaryKeys} and ${null}. With no
// operation (transaction mode) the operation keywords give empty text; ${null} gives no value at all.
package oracle.goldengate.datasource.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;

public class TemplateNameMapper {
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{([^}]*)\\}");
    private static final List<String> KEYWORDS =
            List.of("fullyQualifiedTableName", "schemaName", "tableName", "opType", "primaryKeys", "null");

    /** The parsed template: literal text, and keywords kept as ${keyword}. */
    private final List<String> parts = new ArrayList<>();

    public void parseTemplate(String template) {
        if (template == null) {
            return;
        }
        Matcher m = KEYWORD.matcher(template);
        int last = 0;
        while (m.find()) {
            if (!KEYWORDS.contains(m.group(1))) {
                throw new ConfigException("Unknown keyword [" + m.group() + "] in the template [" + template + "].");
            }
            parts.add(template.substring(last, m.start()));
            parts.add(m.group());
            last = m.end();
        }
        parts.add(template.substring(last));
    }

    /** Resolves the template; the before flag takes ${primaryKeys} from the before image. */
    public String performMapping(Tx tx, Op op, TableName tableName, boolean before, Map<String, String> unused) {
        if (parts.isEmpty() || parts.contains("${null}")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            // Keywords stand at the odd places, between literal texts.
            sb.append(i % 2 == 0 ? parts.get(i) : resolve(parts.get(i), op, tableName, before));
        }
        return sb.toString();
    }

    private String resolve(String keyword, Op op, TableName tableName, boolean before) {
        if (op == null) {
            return "";
        }
        switch (keyword) {
        case "${fullyQualifiedTableName}":
            return tableName.getOriginalName();
        case "${schemaName}":
            return tableName.getSchemaName();
        case "${tableName}":
            return tableName.getShortName();
        case "${opType}":
            return op.getOperationType().name();
        default:
            StringJoiner keys = new StringJoiner("_");
            for (ColumnMetaData column : op.getTableMeta().getKeyColumns()) {
                DsColumn value = op.getColumn(column.getIndex());
                keys.add(String.valueOf(before ? value.getBefore() : value.getAfter()));
            }
            return keys.toString();
        }
    }

    public void logState(StringBuilder sb) {
        StringJoiner state = new StringJoiner(" + ");
        for (int i = 0; i < parts.size(); i++) {
            if (i % 2 == 1 || !parts.get(i).isEmpty()) {
                state.add(i % 2 == 1 ? parts.get(i) : "\"" + parts.get(i) + "\"");
            }
        }
        sb.append(state);
    }
}

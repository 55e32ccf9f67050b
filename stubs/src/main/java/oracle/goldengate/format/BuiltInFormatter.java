// Stand-in for the replication host's built-in formatters (not served by any registry): delimitedtext gives one
// delimited line per operation; every other name gives one JSON object per operation, the table's JSON schema the
// first time the table is met and, for the avro names, a wrapper schema once before it. A primary-key update
// gives two messages: the before image, then the after image.
package oracle.goldengate.format;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;

public class BuiltInFormatter implements NgFormatter {
    private final String format;
    private final Set<String> tablesMet = new HashSet<>();
    private boolean wrapperSchemaSent = false;

    public BuiltInFormatter(String format) {
        this.format = format;
    }

    @Override
    public NgFormattedData createNgFormattedData() {
        return new NgFormattedData();
    }

    @Override
    public void formatOp(DsTransaction tx, DsOperation op, TableMetaData tableMeta, NgFormattedData data) {
        String table = tableMeta.getTableName().getOriginalName();
        if (!format.equals("delimitedtext") && tablesMet.add(table)) {
            if (format.startsWith("avro") && !wrapperSchemaSent) {
                wrapperSchemaSent = true;
                data.setWrapperSchema(bytes("{\"type\":\"wrapper\",\"format\":\"" + format
                        + "\",\"fields\":[\"table\",\"op_type\",\"op_ts\",\"pos\",\"before\",\"after\"]}"));
            }
            StringJoiner columns = new StringJoiner(",", "{\"table\":" + quote(table) + ",\"columns\":[", "]}");
            for (ColumnMetaData column : tableMeta.getColumnMetaData()) {
                columns.add("{\"name\":" + quote(column.getColumnName()) + ",\"primary_key\":" + column.isKeyCol() + "}");
            }
            data.setSchema(bytes(columns.toString()));
        }
        if (op.getOperationType().isPkUpdate()) {
            data.add(format(op, tableMeta, true, false));
            data.add(format(op, tableMeta, false, true));
        } else {
            data.add(format(op, tableMeta, true, true));
        }
    }

    private byte[] format(DsOperation op, TableMetaData tableMeta, boolean withBefore, boolean withAfter) {
        String table = tableMeta.getTableName().getOriginalName();
        List<ColumnMetaData> columns = tableMeta.getColumnMetaData();
        if (format.equals("delimitedtext")) {
            // Fields are split by a semicolon in this stub, unlike the host's delimited text
            // formatter, whose default field delimiter is the ASCII 001 character.
            StringJoiner line = new StringJoiner(";", "", "\n");
            line.add(op.getOperationType().name()).add(table).add(Long.toString(op.getTimestamp())).add(op.getPosition());
            for (ColumnMetaData column : columns) {
                DsColumn value = op.getColumns().get(column.getIndex());
                String image = withAfter && value.getAfter() != null ? value.getAfter() : withBefore ? value.getBefore() : null;
                line.add(image == null ? "" : image);
            }
            return bytes(line.toString());
        }
        StringJoiner before = new StringJoiner(",", "{", "}");
        StringJoiner after = new StringJoiner(",", "{", "}");
        for (ColumnMetaData column : columns) {
            DsColumn value = op.getColumns().get(column.getIndex());
            if (value.getBefore() != null) {
                before.add(quote(column.getColumnName()) + ":" + quote(value.getBefore()));
            }
            if (value.getAfter() != null) {
                after.add(quote(column.getColumnName()) + ":" + quote(value.getAfter()));
            }
        }
        StringBuilder sb = new StringBuilder("{\"table\":").append(quote(table))
                .append(",\"op_type\":").append(quote(op.getOperationType().name()))
                .append(",\"op_ts\":").append(op.getTimestamp())
                .append(",\"pos\":").append(quote(op.getPosition()));
        if (withBefore && before.length() > 2) {
            sb.append(",\"before\":").append(before);
        }
        if (withAfter && after.length() > 2) {
            sb.append(",\"after\":").append(after);
        }
        return bytes(sb.append("}").toString());
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

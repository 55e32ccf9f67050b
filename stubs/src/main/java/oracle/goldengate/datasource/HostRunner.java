// Stand-in for the replication host's start (the host is not served by any registry): loads the first handler of
// gg.handlerlist from a properties file, applies its settings, calls init, replays an operations file into it,
// printing each event's status, and calls destroy.
// Usage: HostRunner <handler properties> <operations file>
// An operations file holds transactions, each ended by COMMIT or ROLLBACK. An operation line is
// I|SCHEMA.TABLE|ID*=1|NAME=x: I, U, P (primary-key update), D or T (truncate), the table, then its columns
// (* marks a key column; the first line of a table gives its columns), COL=before>after for updates, and
// #name=value for a token.
package oracle.goldengate.datasource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Util;

public class HostRunner {
    private final Map<String, TableMetaData> tables = new HashMap<>();
    private long position = 0;

    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args[0]))) {
            props.load(in);
        }
        DataSourceListener handler = start(props);
        try (BufferedReader in = Files.newBufferedReader(Path.of(args[1]))) {
            new HostRunner().replay(handler, in, System.out);
        } finally {
            handler.destroy();
        }
    }

    /** Creates the first handler of gg.handlerlist through the factory of its type, applies its settings, calls init. */
    public static DataSourceListener start(Properties props) {
        String name = props.getProperty("gg.handlerlist").split(",")[0].trim();
        String prefix = "gg.handler." + name + ".";
        Properties handlerProps = new Properties();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                handlerProps.setProperty(key.substring(prefix.length()), props.getProperty(key));
            }
        }
        String type = handlerProps.getProperty("type");
        HandlerFactory factory = (HandlerFactory) Util.newInstance(type.contains(".") ? type : "oracle.goldengate.handler."
                + type + "." + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "HandlerFactory");
        factory.setHandlerProperties(handlerProps);
        DataSourceListener handler = factory.instantiateHandler();
        for (String key : handlerProps.stringPropertyNames()) {
            if (!key.equals("type")) {
                apply(handler, key, handlerProps.getProperty(key));
            }
        }
        handler.init(new DsConfiguration(), new DsMetaData());
        return handler;
    }

    /** Calls the setter named like the setting, whatever its case, with a String or boolean. */
    private static void apply(DataSourceListener handler, String name, String value) {
        for (Method m : handler.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equalsIgnoreCase("set" + name) && types.length == 1
                    && (types[0] == String.class || types[0] == boolean.class)) {
                try {
                    m.invoke(handler, types[0] == String.class ? value : Boolean.parseBoolean(value));
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new ConfigException("Unable to apply the setting [" + name + "].", e);
                }
            }
        }
        throw new ConfigException("The handler has no setting [" + name + "].");
    }

    /** Replays the operations into the handler, printing each event and its status. */
    public void replay(DataSourceListener handler, BufferedReader in, PrintStream out) throws IOException {
        DsTransaction tx = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (tx == null) {
                tx = new DsTransaction(Long.toString(position + 1));
                out.println("BEGIN " + handler.transactionBegin(new DsEvent(), tx));
            }
            if (line.equals("COMMIT")) {
                out.println("COMMIT " + handler.transactionCommit(new DsEvent(), tx));
                tx = null;
            } else if (line.equals("ROLLBACK")) {
                out.println("ROLLBACK " + handler.transactionRollback(new DsEvent(), tx));
                tx = null;
            } else {
                DsOperation op = parse(line);
                tx.getOperations().add(op);
                out.println(op.getOperationType() + " " + op.getTableMetaData().getTableName() + " "
                        + handler.operationAdded(new DsEvent(), tx, op));
            }
        }
    }

    private DsOperation parse(String line) {
        String[] fields = line.split("\\|");
        DsOperation.OpType type = DsOperation.OpType.values()["IUPDT".indexOf(fields[0])];
        TableMetaData meta = tables.get(fields[1]);
        if (meta == null) {
            List<ColumnMetaData> columns = new ArrayList<>();
            for (int i = 2; i < fields.length; i++) {
                String column = fields[i].split("=")[0];
                if (!column.startsWith("#")) {
                    columns.add(new ColumnMetaData(column.replace("*", ""), columns.size(), column.endsWith("*")));
                }
            }
            meta = new TableMetaData(new TableName(fields[1]), columns);
            tables.put(fields[1], meta);
        }
        DsColumn[] values = new DsColumn[meta.getColumnMetaData().size()];
        Arrays.fill(values, new DsColumn(null, null));
        Map<String, String> tokens = new LinkedHashMap<>();
        for (int i = 2; i < fields.length; i++) {
            String[] nameValue = fields[i].split("=", 2);
            if (nameValue[0].startsWith("#")) {
                tokens.put(nameValue[0].substring(1), nameValue[1]);
                continue;
            }
            String[] images = nameValue[1].split(">", 2);
            String before = type == DsOperation.OpType.INSERT ? null : images[0];
            String after = type == DsOperation.OpType.DELETE ? null : images[images.length - 1];
            for (ColumnMetaData column : meta.getColumnMetaData()) {
                if (column.getColumnName().equals(nameValue[0].replace("*", ""))) {
                    values[column.getIndex()] = new DsColumn(before, after);
                }
            }
        }
        return new DsOperation(type, meta, Arrays.asList(values), tokens, Long.toString(++position), System.currentTimeMillis());
    }
}

// Stand-in for the replication host's framework (not served by any registry): the base of a formatting handler.
// It holds the mode (op or tx), format and formatPerOp settings, creates the formatter at init and answers OK
// to every event.
package oracle.goldengate.datasource.handler;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.format.BuiltInFormatter;
import oracle.goldengate.format.NgFormatter;
import oracle.goldengate.util.Util;

public class NgFormattedOutputHandler implements DataSourceListener {
    protected NgFormatter formatter;
    protected HandlerMetric handlerMetric = new HandlerMetric();
    private TxOpMode mode;
    private String format = "delimitedtext";
    private boolean formatPerOp = false;
    private DsConfiguration config;
    private DsMetaData metaData;

    public NgFormattedOutputHandler(TxOpMode mode) {
        this.mode = mode;
    }

    public void setMode(String mode) {
        this.mode = TxOpMode.valueOf(mode);
    }

    public TxOpMode getMode() {
        return mode;
    }

    public boolean isOperationMode() {
        return mode.isOperationMode();
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFormatPerOp(boolean formatPerOp) {
        this.formatPerOp = formatPerOp;
    }

    public boolean getFormatPerOp() {
        return formatPerOp;
    }

    public DsConfiguration getConfig() {
        return config;
    }

    public DsMetaData getMetaData() {
        return metaData;
    }

    @Override
    public void init(DsConfiguration conf, DsMetaData metaData) {
        this.config = conf;
        this.metaData = metaData;
        // A name with a dot is a custom formatter class.
        formatter = format.contains(".") ? (NgFormatter) Util.newInstance(format) : new BuiltInFormatter(format);
    }

    @Override
    public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status transactionRollback(DsEvent e, DsTransaction tx) {
        return GGDataSource.Status.OK;
    }

    public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText) {
        return GGDataSource.Status.OK;
    }

    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
        return GGDataSource.Status.OK;
    }

    @Override
    public void destroy() {
    }
}

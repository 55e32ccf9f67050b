package oracle.goldengate.handler.kafka;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.handler.NgFormattedOutputHandler;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.datasource.metacolumn.ConfigurableMetaColumnFactory;
import oracle.goldengate.datasource.metacolumn.MetaColumn;
import oracle.goldengate.datasource.metacolumn.MetaColumnException;
import oracle.goldengate.format.NgFormattedData;
import oracle.goldengate.handler.kafka.impl.AbstractKafkaProducer;
import oracle.goldengate.handler.kafka.impl.KafkaProperties;
import oracle.goldengate.util.GGException;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a GoldenGate handler responsible for writing to Kafka.
 */
public class KafkaHandler extends NgFormattedOutputHandler {

    /**
     * SLF4J Logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(KafkaHandler.class);

    /**
     * Kafka properties object reference.
     */
    private final KafkaProperties kafkaProperties;

    /**
     * Reference to the custom GoldenGate Kafka producer object.
     */
    private AbstractKafkaProducer kafkaProd = null;

    /**
     * Write the formatted message to this output stream if per operation is enabled
     */
    private ByteArrayOutputStream formattedBytesPerOp;

    /**
     * An instance of the class that will create the schema ProducerRecord.
     */
    private CreateProducerRecord createSchemaPR = null;

    /**
     * An instance of the class that is responsible for the creating the ProducerRecord 
     * object. The ProducerRecord object is what is ultimately being sent to Kafka.
     */
    private CreateProducerRecord createProducerRecord = null;

    /**
     * An instance of the ConfigurableMetaColumnFactory enables the meta-columns
     * to be added as Kafka headers.
     */
    private ConfigurableMetaColumnFactory metaColFactory = null;

    /**
     * Default constructor
     */
    public KafkaHandler() {
        // Starts the handler in transaction mode.
        this(TxOpMode.tx);
    }

    /**
     * Provides a constructor that receives the initial mode of the handler.
     * @param m The TxOpMode value
     */
    public KafkaHandler(TxOpMode m) {
        super(m);
        // Created here rather than in init because every configuration setter writes into this
        // object, and setters can run before init.
        this.kafkaProperties = new KafkaProperties();
    }

    /**
     * Execute the initialization logic for the handler.
     * @param conf The DsConfiguration object
     * @param metaData The DsMetaData object
     */
    @Override
    public void init(DsConfiguration conf, DsMetaData metaData) {
        logger.debug("KafkaHandler:Init() called");
        super.init(conf, metaData);

        this.kafkaProperties.getTopicMapping();
        // A CreateProducerRecord implementation is used only when no key mapping template is set.
        // Otherwise this field stays null, and processData and the summary below branch on that
        // null.
        if (this.kafkaProperties.getKeyMapping() == null) {
            createProducerRecord = kafkaProperties.getProducerRecordImpl();
        }
        // Runs after super.init so the check sees the configured handler mode.
        this.kafkaProperties.validate(this.isOperationMode());

        // Instantiate a factory for the Kafka header meta-columns.
        if (kafkaProperties.getMetaHeadersTemplate() != null) {
            // An unparsable header template stops init with a GGException instead of running
            // without headers.
            try {
                this.metaColFactory = new ConfigurableMetaColumnFactory(kafkaProperties.getMetaHeadersTemplate());
            } catch (MetaColumnException ex) {
                logger.error("Failed to parse the metaHeaderTemplate configuration propery.  Please review the configuration.", ex);
                throw new GGException("Failed to parse metaHeaderTemplate property.  Please review the configuration.", ex);
            }
        }

        // The summary is built only when info logging is on.
        if (logger.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.lineSeparator());
            sb.append(System.lineSeparator());
            sb.append("**** Begin Kafka Handler - Configuration Summary ****");
            sb.append(System.lineSeparator());
            sb.append("  Kafka Producer Config file is set to: ").append(kafkaProperties.getKafkaProducerConfigFile()).append(System.lineSeparator());
            sb.append("  The topic mapping template of [");
            sb.append(kafkaProperties.getTopicMappingTemplate());
            sb.append("] resolves to [");
            kafkaProperties.getTopicMapping().logState(sb);
            sb.append("].");
            sb.append(System.lineSeparator());
            if (this.createProducerRecord == null) {
                sb.append("  The key mapping template of [");
                sb.append(kafkaProperties.getKeyMappingTemplate());
                sb.append("] resolves to [");
                kafkaProperties.getKeyMapping().logState(sb);
                sb.append("].");
            } else {
                sb.append("  The configuration property [gg.handler.{name}.keyMappingTemplate] is unset.");
                sb.append(System.lineSeparator());
                sb.append("    Reverting to using an instance of the CreateProducerRecord interface by instancing class [");
                sb.append(kafkaProperties.getProducerRecordClass());
                sb.append("] to resolve the message key and generate the Kafka ProducerRecord object.");

            }
            sb.append(System.lineSeparator());
            sb.append("  Kafka producer blocking mode (synchronous mode) is set to: ").append(kafkaProperties.isBlockingSend()).append(System.lineSeparator());
            sb.append("  Kafka Handler is running in mode: ").append(getMode().name()).append(System.lineSeparator());
            sb.append("  Kafka Handler formatting per operation is set to: ").append(getFormatPerOp()).append(System.lineSeparator());
            sb.append("  Kafka Handler schema producer record class name (if being used) is set to: ").append(kafkaProperties.getSchemaPrClassName()).append(System.lineSeparator());
            sb.append("  Kafka Handler schema topic name is set to: ").append(kafkaProperties.getSchemaTopicName()).append(System.lineSeparator());
            sb.append("  Contents of Kafka producer config file: ").append(kafkaProperties.getKafkaProducerProps().toString()).append(System.lineSeparator());

            if (kafkaProperties.getCustomKafkaProducer() != null && !kafkaProperties.getCustomKafkaProducer().isEmpty()) {
                sb.append("  Kafka Handler will use the custom Kafka producer class [");
                sb.append(kafkaProperties.getCustomKafkaProducer());
                sb.append("].");
                sb.append(System.lineSeparator());
            }

            if (kafkaProperties.getLogSuccessfullySentMessages()) {
                sb.append("  Messages successfully sent to Kafka will be written to the log file.");
                sb.append(System.lineSeparator());
            }

            if (kafkaProperties.isTransactionsEnabled()) {
                sb.append("  Kafka Transactions have been enabled.");
                sb.append(System.lineSeparator());
            }

            if (this.metaColFactory != null) {
                sb.append("  Kafka headers have been configured with the following information:");
                sb.append(System.lineSeparator());
                sb.append(this.metaColFactory.toString());
                sb.append(System.lineSeparator());
            }

            sb.append("**** End Kafka Handler - Configuration Summary ****");
            sb.append(System.lineSeparator());

            logger.info(sb.toString());
        }

        this.logJavaInfo();

        // Both are needed by every event method after init. kafkaProd is also used by commit,
        // rollback and destroy.
        this.kafkaProd = kafkaProperties.getProducerInstance();
        this.createSchemaPR = kafkaProperties.getSchemaProducerRecordImpl();

        // This buffer exists only in transaction mode with per-operation formatting. It stays null
        // in every other mode, and only that combination writes to it or drains it.
        if (!isOperationMode() && getFormatPerOp()) {
            logger.debug("KafkaHandler:Init() Transaction Mode + Formatting enabled per operation");
            formattedBytesPerOp = new ByteArrayOutputStream();
        }
    }

    /**
     * Override the transaction begin event
     * @param e The GoldenGate DsEvent object
     * @param tx The GoldenGate DsTransaction object
     */
    @Override
    public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
        return super.transactionBegin(e, tx);
    }

    /**
     * Override the operation added event
     * @param e The GoldenGate DsEvent object
     * @param tx The GoldenGate DsTransaction object
     * @param op The GoldenGate DsOperation object
     */
    @Override
    public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op) {
        super.operationAdded(e, tx, op);
        GGDataSource.Status status = GGDataSource.Status.OK;
        // In transaction mode without per-operation formatting nothing is formatted here.
        // transactionCommit formats the whole transaction at once.
        if (isOperationMode() || getFormatPerOp()) {
            Tx txAdapt = new Tx(tx, this.getMetaData(), this.getConfig());
            TableMetaData tMeta = op.getTableMetaData();
            Op opAdapt = new Op(op, tMeta, this.getConfig());

            NgFormattedData data = formatter.createNgFormattedData();
            status = formatOp(txAdapt, opAdapt, data);
            if (status == GGDataSource.Status.OK) {
                if (isOperationMode()) {
                    logger.trace("KafkaHandler:OperationAdded() Operation mode");
                    // One operation can format into several messages, and each is sent separately.
                    // The first failed send ends the loop, so its status is the one returned.
                    for (int i = 0; i < data.size() && status == GGDataSource.Status.OK; i++) {
                        boolean useBefore = false;
                        byte[] byteData = data.getBytes(i);
                        // Deletes map topic and key from the before image. A primary-key update
                        // that yields more than one message maps message 0 from the before image
                        // (old key) and the rest from the after image. For example, with two
                        // messages, index 0 uses the old key and index 1 the new one.
                        if (opAdapt.getOperationType().isDelete()) {
                            useBefore = true;
                        } else if (opAdapt.getOperationType().isPkUpdate() && data.size() > 1 && i == 0) {
                            useBefore = true;
                        }
                        status = processData(txAdapt, opAdapt, byteData, useBefore);
                        handlerMetric.addMessageBytes(byteData.length);
                    }
                } else {
                    logger.trace("KafkaHandler:OperationAdded() Formatting per op is ON. Writing to BAOS");
                    try {
                        for (int i = 0; i < data.size(); i++) {
                            byte[] byteData = data.getBytes(i);
                            // Bytes pile up across operations until transactionCommit sends them
                            // as one message.
                            formattedBytesPerOp.write(byteData);
                            handlerMetric.addMessageBytes(byteData.length);
                        }
                    } catch (IOException ex) {
                        logger.error("Exception while writing to output stream during Per Op Formatting in transaction mode in Kafka handler.", ex);
                        status = GGDataSource.Status.ABEND;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Override the transaction commit event
     * @param e The GoldenGate DsEvent object
     * @param tx The GoldenGate DsTransaction object
     */
    @Override
    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
        GGDataSource.Status status = super.transactionCommit(e, tx);
        Tx txAdapt = new Tx(tx, this.getMetaData(), this.getConfig());

        if (!isOperationMode()) {
            if (!getFormatPerOp()) {
                // Every operation is formatted at commit and concatenated into a single message
                // for the transaction.
                ByteArrayOutputStream formattedBytesOpContent = new ByteArrayOutputStream();
                logger.debug("Transaction Mode + Formatting per op is OFF");
                for (DsOperation dsoper : tx.getOperations()) {
                    TableMetaData tMeta = dsoper.getTableMetaData();
                    Op opAdapt = new Op(dsoper, tMeta, this.getConfig());
                    NgFormattedData data = formatter.createNgFormattedData();
                    status = formatOp(txAdapt, opAdapt, data);
                    try {
                        for (int i = 0; i < data.size(); i++) {
                            formattedBytesOpContent.write(data.getBytes(i));
                        }
                    } catch (IOException ex) {
                        logger.error("Exception while writing to output stream in transaction mode in Kafka Handler.", ex);
                        throw new GGException("Exception while writing to output stream in transaction mode in Kafka Handler.", ex);

                    }

                    // The first operation whose formatting fails ends the commit before anything
                    // is sent or flushed.
                    if (status != GGDataSource.Status.OK) {
                        return status;
                    }
                }
                if (status == GGDataSource.Status.OK) {
                    // A null op makes topic and key mapping resolve at transaction level, with no
                    // table name.
                    status = processData(txAdapt, null, formattedBytesOpContent.toByteArray(), false);
                }
            } else {
                logger.debug("Transaction Mode + Formatting per op is ON");
                // The buffer is replaced after the send, whatever its status, so the next
                // transaction starts empty.
                status = processData(txAdapt, null, formattedBytesPerOp.toByteArray(), false);
                formattedBytesPerOp = new ByteArrayOutputStream();
            }
        }

        // Check the status
        if (status == GGDataSource.Status.OK) {
            // The producer is flushed at each commit boundary, and only when every earlier step
            // returned OK.
            status = kafkaProd.flush();
        }
        return status;
    }

    /**
     * Override the DDL operation added event
     * @param opType The operation type (create, alter, etc)
     * @param objectType The type of the object being operated on
     * @param objectName the name of the object
     * @param ddlText the DDL test for the operation
     * @return the GGDataSource status.
     */
    @Override
    public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName, String ddlText) {
        return super.ddlOperation(opType, objectType, objectName, ddlText);
    }

    /**
     * Override the rollback event.
     * @param e The GoldenGate DsEvent object
     * @param tx The GoldenGate DsTransaction object
     */
    @Override
    public GGDataSource.Status transactionRollback(DsEvent e, DsTransaction tx) {
        GGDataSource.Status status = super.transactionRollback(e, tx);
        // Operations buffered for this transaction are dropped, so they never reach the next commit.
        if (formattedBytesPerOp != null) {
            formattedBytesPerOp.reset();
        }
        if (status == GGDataSource.Status.OK) {
            // The producer rollback runs only if the base rollback succeeded.
            status = this.kafkaProd.rollback();
        }
        return status;
    }

    /**
     * Override the metadata changed method
     * @param e The GoldenGate DsEvent object
     * @param meta The GoldenGate DsMetaData object
     */
    @Override
    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
        return super.metaDataChanged(e, meta);
    }

    /**
     * Sets whether the Kafka Handler has to wait for send to be acknowledged by Kafka.
     * 
     * @param syncOn whether the Kafka Handler has to wait for send to be acknowledged by Kafka
     */
    public void setBlockingSend(String syncOn) {
        // Boolean.parseBoolean gives true only for "true" in any case. Null or any other text
        // gives false.
        this.kafkaProperties.setBlockingSend(Boolean.parseBoolean(syncOn));
    }

    /**
     * Gets whether the Kafka Handler has to wait for send to be acknowledged by Kafka
     * @return whether the Kafka Handler has to wait for send to be acknowledged by Kafka
     */
    public boolean getBlockingSend() {
        return this.kafkaProperties.isBlockingSend();
    }

    /**
     * Sets the name of the Kafka producers configuration file ame.
     * 
     * @param fileName The name of the Kafka producers configuration file.
     */
    public void setKafkaProducerConfigFile(String fileName) {
        this.kafkaProperties.setKafkaProducerConfigFile(fileName);
    }

    /**
     * Gets the name of the Kafka producers configuration file.
     * @return the name of the Kafka producers configuration file.
     */
    public String getKafkaProducerConfigFile() {
        return this.kafkaProperties.getKafkaProducerConfigFile();
    }

    /**
     * Sets the name of the topic to which the schema definitions will be send.
     * 
     * @param schemaTopicName The topic name to which the schema definitions will be send
     */
    public void setSchemaTopicName(String schemaTopicName) {
        this.kafkaProperties.setSchemaTopicName(schemaTopicName);
    }

    /**
     * Gets the name of the topic to which the schema definitions will be send.
     * @return the name of the topic to which the schema definitions will be send
     */
    public String getSchemaTopicName() {
        return this.kafkaProperties.getSchemaTopicName();
    }

    /**
     * Sets the name of the class that implements the producer record for schemas.
     * 
     * @param schemaPrClassName The name of the class
     */
    public void setSchemaPrClassName(String schemaPrClassName) {
        this.kafkaProperties.setSchemaPrClassName(schemaPrClassName);
    }

    /**
     * Gets the name of the class that implements the producer record for schemas
     * @return gets the name of the class that implements the producer record for schemas.
     */
    public String getSchemaPrClassName() {
        return this.kafkaProperties.getSchemaPrClassName();
    }

    /**
     * Sets the name of a custom user supplied Kafka producer class.
     * 
     * @param ckp The name of the custom Kafka producer class
     */
    public void setCustomKafkaProducer(String ckp) {
        this.kafkaProperties.setCustomKafkaProducer(ckp);
    }

    /**
     * Sets the topic mapping template which is used to resolve to Kafka topic name at runtime.
     * 
     * @param tt The topic mapping template that has the ability to resolve to a Kafka topic 
     * name at runtime.
     */
    public void setTopicMappingTemplate(String tt) {
        this.kafkaProperties.setTopicMappingTemplate(tt);
    }

    /**
     * Sets the key mapping template which is used to resolve the message 
     * key generation at runtime.  In Kafka the message key is used to determine message 
     * distribution around the available Kafka topic partitions.
     * 
     * Property in the handler properties file is gg.handler.{name}.keyMappingTemplate = {template value}.
     * 
     * @param kt The key mapping template
     */
    public void setKeyMappingTemplate(String kt) {
        this.kafkaProperties.setKeyMappingTemplate(kt);
    }

    /**
     * Sets the meta-column template that will be used to generate Kafka headers.
     * 
     * @param ht The Kafka header key/value configurable meta-column value template.
     */
    public void setMetaHeadersTemplate(String ht) {
        this.kafkaProperties.setMetaHeadersTemplate(ht);
    }

    /**
     * Sets the implementation of the CreateProducer interface that is responsible for
     * determining how the Kafka ProducerRecord object is partitioned.  This value is only
     * used if the property [gg.handler.{name}.keyMappingTemplate] is unset.  If the
     * KeyMappingTemplate property is set this property is ignored.
     * 
     * @param prClass The fully qualified implementation of the CreateProducer class.
     */
    public void setProducerRecordClass(String prClass) {
        this.kafkaProperties.setProducerRecordClass(prClass);
    }

    /**
     * Configuration for logging of messages successfully sent to Kafka.  If set to true
     * messages successfully sent to Kafka will be written to the log file.
     * 
     * @param lssm Flag indicating whether successfully sent messages should be logged.
     */
    public void setLogSuccessfullySentMessages(boolean lssm) {
        this.kafkaProperties.setLogSuccessfullySentMessages(lssm);
    }

    /**
     * Configuration to enable Kafka transactions.
     * 
     * @param trnxEnabled Flag to determine if Kafka transactions are enabled.
     */
    public void setTransactionsEnabled(boolean trnxEnabled) {
        this.kafkaProperties.setTransactionsEnabled(trnxEnabled);
    }

    /**
     * Uses the formatter class variable to format the operation and sends
     * any schema data to the schema topic if one is configured.
     * 
     * @param currentTx The current transaction being processed.
     * @param op The operation being processed.
     * @param data The object receiving the formatted data.
     * @return Handler status.
     */
    private GGDataSource.Status formatOp(Tx currentTx, Op op, NgFormattedData data) {
        GGDataSource.Status status = GGDataSource.Status.OK;
        if (logger.isDebugEnabled()) {
            logger.debug("Process operation: table=[" + op.getTableName() + "]"
                    + ", op pos=" + op.getPosition()
                    + ", tx pos=" + currentTx.getTranID() + ", op ts=" + op.getTimestamp());
        }

        TableMetaData tmeta = op.getTableMeta();
        try {
            formatter.formatOp(currentTx.getTransaction(), op.getOperation(), tmeta, data);
            String schemaTopic = kafkaProperties.getSchemaTopicName();
            // Schema records are sent only when a non-empty schema topic is configured. The
            // wrapper schema goes out before the table schema, which is sent only if the wrapper
            // schema send returned OK.
            if (schemaTopic != null && schemaTopic.length() != 0) {
                byte[] wrapperSchemaData = data.getWrapperSchemaAsBytes();
                if (wrapperSchemaData != null) {
                    status = processSchemaData(currentTx, op, wrapperSchemaData);
                }

                byte[] schemaData = data.getSchemaAsBytes();
                if (schemaData != null && status == GGDataSource.Status.OK) {
                    status = processSchemaData(currentTx, op, schemaData);
                }
            }
        } catch (Exception e) {
            // Any exception from formatting or from the schema send becomes ABEND status instead
            // of propagating.
            status = GGDataSource.Status.ABEND;
            logger.error("Kafka Handler failed to format and process operation: table=[" + op.getTableName()
                    + "]" + ", op pos=" + op.getPosition()
                    + ", tx pos=" + currentTx.getTranID() + ", op ts=" + op.getTimestamp(), e);
        }
        return status;
    }

    /**
     * Adds Kafka headers from the configured meta-columns. A MAP column adds one header per entry.
     * STRING, LONG and LIST columns add one header each and are skipped when null. Values are
     * encoded with String.getBytes(), the platform default charset.
     */
    private void setHeaders(Op op, ProducerRecord<byte[], byte[]> pr) {
        if (this.metaColFactory != null) {
            Headers headers = pr.headers();
            List<MetaColumn> cols = metaColFactory.getMetaColumns(op, op.getOperationType());
            for (MetaColumn col : cols) {
                switch(col.getValueType()) {
                    case MAP:
                        Map<String, String> map = (Map<String, String>)col.getValue();
                        for (String key : map.keySet()) {
                            String value = map.get(key);
                            headers.add(key, value.getBytes());
                        }
                        break;
                    case STRING:
                        if (col.getValue() != null) {
                            headers.add(col.getFieldName(), ((String)col.getValue()).getBytes());
                        }
                        break;
                    case LONG:
                        if (col.getValue() != null) {
                            headers.add(col.getFieldName(), ((Long)col.getValue()).toString().getBytes());
                        }
                        break;
                    case LIST:
                        // List elements are joined with commas, so ["a","b"] becomes "a,b".
                        if (col.getValue() != null) {
                            List<String> list = (List<String>)col.getValue();
                            StringBuilder sb = new StringBuilder();
                            boolean firstPass = true;
                            for (String element : list) {
                                if (firstPass) {
                                    firstPass = false;
                                } else {
                                    sb.append(",");
                                }
                                sb.append(element);
                            }
                            headers.add(col.getFieldName(), sb.toString().getBytes());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds and sends one record. The before flag makes topic and key mapping read the before
     * image.
     */
    private GGDataSource.Status processData(Tx tx, Op op, byte[] byteData, boolean before) {
        TableName tn = null;
        ProducerRecord<byte[], byte[]> pr;

        if (op != null) {
            tn = op.getTableName();
        }
        // The topic is resolved per record, so one handler can write to many topics.
        String topicName = kafkaProperties.getTopicMapping().performMapping(tx, op, tn, before, null);

        if (createProducerRecord == null) {
            String msgKey = kafkaProperties.getKeyMapping().performMapping(tx, op, tn, before, null);

            if (logger.isDebugEnabled()) {
                logger.debug("Creating the producer record and sending to Kafka topic [" + topicName + "]"
                        + " using partition key [" + msgKey + "].  Message size [" + byteData.length + "].");

            }

            // A template that resolves to null produces a record with no key.
            if (msgKey != null) {
                pr = new ProducerRecord<>(topicName, msgKey.getBytes(),  byteData);
            } else {
                pr = new ProducerRecord<>(topicName, null, byteData);
            }
        } else {
            pr = createProducerRecord.createProducerRecord(topicName, tx, op, byteData, this.getMode());
        }

        // Headers are applied to both key paths.
        this.setHeaders(op, pr);
        return kafkaProd.send(pr);
    }

    /**
     * Processes the schema data.
     * 
     * @param tx The associated transaction.
     * @param op The associated operation.
     * @param byteData the schema data as bytes.
     * @return Handler status.
     */
    private GGDataSource.Status processSchemaData(Tx tx, Op op, byte[] byteData) {
        logger.debug("Creating the producer record for schema and sending to Kafka Producer");

        // Schema records always go to the schema topic, keyed by the configured schema
        // producer-record class.
        ProducerRecord<byte[], byte[]> pr = createSchemaPR.createProducerRecord(kafkaProperties.getSchemaTopicName(), tx, op, byteData, this.getMode());
        return kafkaProd.send(pr);
    }

    /**
     * Releases the handler and Kafka producer resources.
     */
    @Override
    public void destroy() {
        super.destroy();
        // The producer is destroyed after the base handler.
        kafkaProd.destroy();
    }

    /**
     * Logs the version of Java and other things.
     */
    private void logJavaInfo() {
        String version = System.getProperty("java.version");
        logger.info("The Java version is [" + version + "].");

        String vmVersion = ManagementFactory.getRuntimeMXBean().getVmVersion();
        logger.info("The VM version is [" + vmVersion + "].");

        try {
            // Cipher.getMaxAllowedKeyLength throws for an unknown algorithm. The exception is
            // caught and logged so init continues.
            int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
            logger.info("Max AES key length [" + maxKeyLen + "].");
        } catch (Exception e) {
            logger.error("An exception occurred getting the max AES key length.", e);
        }

        try {
            int maxKeyLen = Cipher.getMaxAllowedKeyLength("RC5");
            logger.info("Max RC5 key length [" + maxKeyLen + "].");
        } catch (Exception e) {
            logger.error("An exception occurred getting the max RC5 key length.", e);
        }
    }
}

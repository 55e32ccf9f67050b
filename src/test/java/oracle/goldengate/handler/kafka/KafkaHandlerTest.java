/*
 * Exercises the Kafka handler end to end against the broker on localhost:9092. Each test lets run
 * start the handler through HostRunner as the host would (factory, one setter per setting, init),
 * replay a small operations text into it and destroy it. It then checks the printed event
 * statuses, captured stderr or what read pulls back from Kafka. JUnit makes a new instance per
 * test, so each test gets a fresh topic prefix from System.nanoTime and never reads records of
 * earlier runs. Tests that change System.err or the GROUPNAME property restore them in finally
 * blocks.
 */
package oracle.goldengate.handler.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HostRunner;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.TransactionListing;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs the handler as the host joins it (factory, settings, init, events, destroy) against the broker on
 * localhost:9092, and reads back what reached Kafka.
 */
class KafkaHandlerTest {
    /**
     * Two transactions: the first inserts S.A ID 1 (with a user token) and S.B ID 100. The second
     * updates S.A's NAME, changes S.B's key from 100 to 101 and deletes S.A ID 1.
     */
    private static final String OPS = "I|S.A|ID*=1|NAME=x|#user=app\nI|S.B|ID*=100|V=y\nCOMMIT\n"
            + "U|S.A|ID*=1|NAME=x>z\nP|S.B|ID*=100>101|V=y\nD|S.A|ID*=1|NAME=z\nCOMMIT\n";

    /** A topic prefix of this test's own. */
    private final String topic = "t" + System.nanoTime();

    @Test
    void factoryCreatesAHandlerForEachKnownFormat() {
        // Only instantiateHandler runs here, never init, so the empty format and the dotted class
        // name are checked only as far as the factory checks them.
        for (String format : new String[] {"avro", "avro_row", "avro_op", "xml", "json", "json_op", "json_row",
                "delimitedtext", "", "com.example.CustomFormatter"}) {
            assertInstanceOf(KafkaHandler.class, factory(format).instantiateHandler());
        }
        // A format outside the list must already fail when the factory creates the handler.
        assertThrows(ConfigException.class, () -> factory("yaml").instantiateHandler());
    }

    /**
     * Each string is one configuration whose settings are split on ';', so
     * "mode=tx;metaHeadersTemplate=${optype}" becomes two settings.
     */
    @ParameterizedTest
    @ValueSource(strings = {"KafkaProducerConfigFile=missing.properties", "mode=tx;metaHeadersTemplate=${optype}",
            "KafkaProducerConfigFile=linger-abc.properties;BlockingSend=true", "mode=op;metaHeadersTemplate=${bogus}",
            "transactionsEnabled=true"})
    void initRefusesABadConfiguration(String settings) {
        // With no operations replay calls no event, so the exception has to come from starting or
        // destroying the handler.
        assertThrows(GGException.class, () -> run("", settings.split(";")));
    }

    @Test
    void initLogsTheSummaryAndSentMessagesAreLogged() throws Exception {
        // The assertions look for the handler's log lines on System.err, so it is swapped for a
        // buffer; autoflush makes each line land at once.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            run("I|S.A|ID*=1|NAME=x\nCOMMIT\n", "mode=op", "topicMappingTemplate=" + topic, "BlockingSend=true",
                    "logSuccessfullySentMessages=true");
        } finally {
            // Putting the old stream back in finally keeps later tests from writing into this
            // buffer when run throws.
            System.setErr(err);
        }
        // The whole log is the failure message, so a missing line shows what was logged instead.
        assertTrue(log.toString().contains("blocking mode (synchronous mode) is set to: true"), log.toString());
        assertTrue(log.toString().contains("Kafka message successfully sent to topic [" + topic + "]"), log.toString());
    }

    @Test
    void operationModeSendsToTheTableTopicKeyedByTheTemplateWithTheBeforeImageForDeletesAndKeyChanges() throws Exception {
        // The topic template resolves per operation with the short table name, e.g. S.A goes to
        // prefix_A and S.B to prefix_B.
        String out = run(OPS, "mode=op", "format=json", "topicMappingTemplate=" + topic + "_${tableName}",
                "keyMappingTemplate=${primaryKeys}");
        // run returns one status line per event, so any ABEND, at an operation or a commit, fails
        // here.
        assertFalse(out.contains("ABEND"), out);
        List<ConsumerRecord<byte[], byte[]>> a = read(topic + "_A", 3);
        List<ConsumerRecord<byte[], byte[]>> b = read(topic + "_B", 3);
        // The delete is keyed 1 as well, so its key comes from the before image; its after image
        // is null.
        assertEquals(List.of("1", "1", "1"), keys(a));
        // S.B gets three records from two operations: the insert keyed 100, then the key change
        // split into one record keyed by its before image (100) and one keyed by its after image
        // (101).
        assertEquals(List.of("100", "100", "101"), keys(b));
        assertTrue(new String(a.get(2).value()).contains("\"op_type\":\"DELETE\""));
        assertTrue(new String(b.get(1).value()).contains("\"before\":{\"ID\":\"100\""));
        assertTrue(new String(b.get(2).value()).contains("\"after\":{\"ID\":\"101\""));
    }

    /**
     * An empty second column gives a null key, expected for NullKeyProducerRecord; the others
     * expect the full table name, or the table name and key joined by '_'.
     */
    @ParameterizedTest
    @CsvSource({"DefaultProducerRecord, S.A", "NullKeyProducerRecord,", "PrimaryKeyProducerRecord, S.A_1"})
    void producerRecordClassKeysWhenNoKeyTemplateIsSet(String producerRecordClass, String key) throws Exception {
        run("I|S.A|ID*=1|NAME=x\nCOMMIT\n", "mode=op", "topicMappingTemplate=" + topic,
                "producerRecordClass=oracle.goldengate.handler.kafka." + producerRecordClass);
        // singletonList accepts the null element, where List.of would throw.
        assertEquals(Collections.singletonList(key), keys(read(topic, 1)));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void transactionModeSendsTheTransactionAsOneMessageAtCommit(boolean formatPerOp) throws Exception {
        // The S.C transaction is rolled back first, so the single message may hold only the S.A
        // and S.B inserts of the committed one, with either formatPerOp value.
        run("I|S.C|ID*=9|V=w\nROLLBACK\nI|S.A|ID*=1|NAME=x\nI|S.B|ID*=100|V=y\nCOMMIT\n", "mode=tx", "formatPerOp=" + formatPerOp,
                "topicMappingTemplate=" + topic);
        List<ConsumerRecord<byte[], byte[]>> records = read(topic, 1);
        assertEquals(1, records.size());
        assertNull(records.get(0).key());
        // The value holds one line per operation, each starting with the operation type and full
        // table name separated by ';'.
        String[] lines = new String(records.get(0).value()).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("INSERT;S.A;") && lines[1].startsWith("INSERT;S.B;"));
    }

    @Test
    void schemasGoToTheSchemaTopicWrapperFirst() throws Exception {
        // Three inserts over two tables, with schema records keyed by the primary-key
        // producer-record class.
        run("I|S.A|ID*=1|NAME=x\nI|S.B|ID*=100|V=y\nI|S.A|ID*=2|NAME=y\nCOMMIT\n", "mode=op", "format=avro_op",
                "topicMappingTemplate=" + topic, "schemaTopicName=" + topic + "_schemas",
                "schemaPrClassName=oracle.goldengate.handler.kafka.PrimaryKeyProducerRecord");
        // Read stops at three records or more; only the first three are checked.
        List<ConsumerRecord<byte[], byte[]>> schemas = read(topic + "_schemas", 3);
        // The wrapper schema and S.A's schema both come from the first operation and are keyed
        // S.A_1; S.B's schema is keyed S.B_100.
        assertEquals(List.of("S.A_1", "S.A_1", "S.B_100"), keys(schemas));
        assertTrue(new String(schemas.get(0).value()).contains("\"type\":\"wrapper\""));
        assertTrue(new String(schemas.get(1).value()).startsWith("{\"table\":\"S.A\",\"columns\""));
        assertTrue(new String(schemas.get(2).value()).startsWith("{\"table\":\"S.B\",\"columns\""));
    }

    @Test
    void metaHeadersTemplateAddsHeaders() throws Exception {
        // The template uses lower-case keywords; ${alltokens} must turn the #user=app token into
        // its own header named user.
        run("I|S.A|ID*=1|NAME=x|#user=app\nCOMMIT\n", "mode=op", "topicMappingTemplate=" + topic,
                "metaHeadersTemplate=${tablename},${optype},${timestamp},${primarykeycolumns},${alltokens}");
        Map<String, String> headers = new HashMap<>();
        // Each header lands in the map under its key, and a repeated key keeps its last value.
        read(topic, 1).get(0).headers().forEach(h -> headers.put(h.key(), new String(h.value())));
        assertEquals("S.A", headers.get("tablename"));
        assertEquals("INSERT", headers.get("optype"));
        assertTrue(headers.get("timestamp").matches("\\d+"));
        assertEquals("ID", headers.get("primarykeycolumns"));
        assertEquals("app", headers.get("user"));
    }

    /**
     * Each row gives the blocking flag, the operation and the status line expected from replay. A
     * blocking send must abend at the operation itself, while a non-blocking one abends only at
     * COMMIT.
     */
    @ParameterizedTest
    @CsvSource({"true, I|S.A|ID*=1|NAME=BIG, INSERT S.A ABEND", "false, I|S.A|ID*=1|NAME=BIG, COMMIT ABEND",
            "true, P|S.A|ID*=1>2|NAME=BIG>z, PK_UPDATE S.A ABEND"})
    void aFailedSendMakesTheEventAbend(boolean blocking, String op, String abend) throws Exception {
        // BIG becomes 2000 characters, in both images for the key-change row, so the record
        // outgrows the request size the small-request file allows.
        String out = run(op.replace("BIG", "x".repeat(2000)) + "\nCOMMIT\n", "mode=op", "topicMappingTemplate=" + topic,
                "KafkaProducerConfigFile=small-request.properties", "BlockingSend=" + blocking);
        assertTrue(out.contains(abend), out);
    }

    @Test
    void kafkaTransactionsCommitAtCommitAndAbortAtRollback() throws Exception {
        // The transactional id the test expects, handler-test_REP1, carries this group name.
        System.setProperty("GROUPNAME", "REP1");
        try {
            run("I|S.A|ID*=1|NAME=x\nCOMMIT\nI|S.A|ID*=2|NAME=y\nROLLBACK\nI|S.A|ID*=3|NAME=z\nCOMMIT\n", "mode=op",
                    "topicMappingTemplate=" + topic, "keyMappingTemplate=${primaryKeys}", "transactionsEnabled=true",
                    "KafkaProducerConfigFile=transactional.properties");
        } finally {
            // Clearing it in finally keeps later tests from running with a group name.
            System.clearProperty("GROUPNAME");
        }
        // The read_committed consumer skips the aborted ID 2 insert, so only keys 1 and 3 appear.
        assertEquals(List.of("1", "3"), keys(read(topic, 2)));
        // Lists the broker's transactions to see that the handler really used its transactional
        // id.
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", "localhost:9092"))) {
            assertTrue(admin.listTransactions().all().get().stream()
                    .map(TransactionListing::transactionalId).anyMatch("handler-test_REP1"::equals));
        }
    }

    @Test
    void customKafkaProducerReplacesKafkaProducer() throws Exception {
        // The counter is static and shared by every RecordingProducer, so it is reset before
        // counting.
        RecordingProducer.sent.set(0);
        run("I|S.A|ID*=1|NAME=x\nI|S.A|ID*=2|NAME=y\nCOMMIT\n", "mode=op", "topicMappingTemplate=" + topic,
                "customKafkaProducer=" + RecordingProducer.class.getName());
        assertEquals(2, RecordingProducer.sent.get());
        // The records also reach Kafka, because each send is passed on to the real producer.
        assertEquals(2, read(topic, 2).size());
    }

    @Test
    void destroyClosesTheProducer() throws Exception {
        // With no operations run still calls destroy, which must close the custom producer.
        RecordingProducer.closed = false;
        run("", "mode=op", "customKafkaProducer=" + RecordingProducer.class.getName());
        assertTrue(RecordingProducer.closed);
    }

    /** A producer of the tests' own, to see that the handler uses it and closes it. */
    public static class RecordingProducer extends KafkaProducer<byte[], byte[]> {
        /**
         * The handler creates the producer from its class name, so the test holds no reference to
         * it and reads these static fields instead.
         */
        static final AtomicInteger sent = new AtomicInteger();
        static volatile boolean closed;

        public RecordingProducer(Properties props) {
            super(props);
        }

        @Override
        public Future<RecordMetadata> send(ProducerRecord<byte[], byte[]> record, Callback callback) {
            sent.incrementAndGet();
            return super.send(record, callback);
        }

        @Override
        public void close() {
            closed = true;
            super.close();
        }
    }

    /**
     * Sets only the format; nothing else the factory needs is given.
     */
    private static KafkaHandlerFactory factory(String format) {
        KafkaHandlerFactory factory = new KafkaHandlerFactory();
        Properties props = new Properties();
        props.setProperty("format", format);
        factory.setHandlerProperties(props);
        return factory;
    }

    /** Starts the handler from its settings as the host does, replays the operations, destroys it; returns the statuses. */
    private static String run(String ops, String... settings) throws Exception {
        Properties props = new Properties();
        props.setProperty("gg.handlerlist", "kafkahandler");
        props.setProperty("gg.handler.kafkahandler.type", "kafka");
        for (String setting : settings) {
            // The limit of 2 keeps any later '=' in the value, as in a template; a setting without
            // '=' fails with an index error.
            String[] nameValue = setting.split("=", 2);
            props.setProperty("gg.handler.kafkahandler." + nameValue[0], nameValue[1]);
        }
        // The type kafka makes start build oracle.goldengate.handler.kafka.KafkaHandlerFactory,
        // set every other setting through a setter and call init.
        DataSourceListener handler = HostRunner.start(props);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new HostRunner().replay(handler, new BufferedReader(new StringReader(ops)), new PrintStream(out, true));
        } finally {
            // destroy runs even when replay throws, so the producer is closed in every test.
            handler.destroy();
        }
        return out.toString();
    }

    /** Reads committed records of the topic from its start until count have come or ten seconds have passed. */
    private static List<ConsumerRecord<byte[], byte[]>> read(String topic, int count) {
        // read_committed hides records of aborted or still open Kafka transactions.
        Map<String, Object> config = Map.of("bootstrap.servers", "localhost:9092", "isolation.level", "read_committed",
                "key.deserializer", ByteArrayDeserializer.class, "value.deserializer", ByteArrayDeserializer.class);
        List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(config)) {
            // Only partition 0 is read; records on any other partition would be missed.
            List<TopicPartition> partitions = List.of(new TopicPartition(topic, 0));
            consumer.assign(partitions);
            // The consumer has no group, so it is assigned the partition and starts from its
            // beginning to see records sent before it came.
            consumer.seekToBeginning(partitions);
            long end = System.currentTimeMillis() + 10000;
            // Stops at count or after ten seconds. The list can hold fewer records, which the
            // callers' checks then reject, or more, since one poll may add several.
            while (records.size() < count && System.currentTimeMillis() < end) {
                consumer.poll(Duration.ofMillis(200)).forEach(records::add);
            }
        }
        return records;
    }

    private static List<String> keys(List<ConsumerRecord<byte[], byte[]>> records) {
        // A null key stays null in the list, so callers can expect null keys.
        return records.stream().map(r -> r.key() == null ? null : new String(r.key())).collect(Collectors.toList());
    }
}

package oracle.goldengate.handler.kafka;

import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;

import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * An implementation of the CreateProducerRecord interface that implements some
 * simple logic to generate a ProducerRecord object that will result in the
 * GoldenGate data being distributed around the Kafka topic partitons on a per
 * table basis.
 */
public class DefaultProducerRecord implements CreateProducerRecord {

	/**
	 * @see oracle.goldengate.handler.kafka.CreateProducerRecord#createProducerRecord(java.lang.String, oracle.goldengate.datasource.adapt.Tx, oracle.goldengate.datasource.adapt.Op, byte[], oracle.goldengate.datasource.TxOpMode)
	 */
	@Override
	public ProducerRecord<byte[], byte[]> createProducerRecord(String topicName, Tx transaction, Op operation, byte[] data, TxOpMode handlerMode) {
		// In operation mode the key is the table's original name, so every operation of one table
		// hashes to the same partition and keeps its relative order.
		ProducerRecord<byte[], byte[]> pr = null;
		if (handlerMode.isOperationMode()) {
			pr = new ProducerRecord<>(topicName, operation.getTableName().getOriginalName().getBytes(), data);
		} else {
			// A transaction-mode record can span tables, so it carries no key.
			pr = new ProducerRecord<>(topicName, null, data);
		}
		return pr;
	}

}

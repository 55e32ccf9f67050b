package oracle.goldengate.handler.kafka;

import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;

import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * An implementation of the CreateProducerRecord interface that does
 * not set a key resulting in randomized sending to different
 * Kafka topic partitions.
 * 
 */
public class NullKeyProducerRecord implements CreateProducerRecord {

	/**
	 * @see oracle.goldengate.handler.kafka.CreateProducerRecord#createProducerRecord(java.lang.String, oracle.goldengate.datasource.adapt.Tx, oracle.goldengate.datasource.adapt.Op, byte[], oracle.goldengate.datasource.TxOpMode)
	 */
	@Override
	public ProducerRecord<byte[], byte[]> createProducerRecord(String topicName, Tx transaction, Op operation, byte[] data, TxOpMode handlerMode) {
		// With a null key the producer's partitioner picks the partition. Operations of one table
		// may then land on different partitions, and nothing keeps their order by key.
		return new ProducerRecord<>(topicName, null, data);
	}

}

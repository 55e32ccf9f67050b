package oracle.goldengate.handler.kafka;

import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;

import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Interface to implement to plug custom implementation of how a Kafka ProducerRecord
 * object is instantiated.  The Kafka ProducerRecord object allows for a partition
 * key value to be set, which determines the distribution of operations by hashing
 * the partition key value across the available Kafka topic partitions.
 */
public interface CreateProducerRecord {

	/**
	 * Creates the ProducerRecord instance
	 * 
	 * @param topicName The Kafka topic name
	 * @param transaction The GoldenGate Adapt meta data Tx object
	 * @param operation The GoldenGate Adapt meta data Op object
	 * @param data The GoldenGate formatted operation data
	 * @param handlerMode handler running mode - Operation mode (operation level) or Transaction mode (Transaction level)
	 * @return The Kafka ProducerRecord instance
	 */
	public ProducerRecord<byte[], byte[]> createProducerRecord(String topicName, Tx transaction, Op operation, byte[] data, TxOpMode handlerMode);

}

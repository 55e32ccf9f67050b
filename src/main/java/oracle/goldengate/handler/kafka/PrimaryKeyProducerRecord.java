package oracle.goldengate.handler.kafka;

import java.util.List;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the CreateProducerRecord interface that uses the
 * the table and key values to determine how the Kafka topic partition that
 * the operation data is routed to.  The key values are along with the
 * table name are used to determine the Kafka topic partition.  The
 * key are concatenated by underscore in the ProducerRecord
 * object.
 */
public class PrimaryKeyProducerRecord implements CreateProducerRecord {
	/**
	 * Constant with the underscore key separator string.
	 */
	private static final String CONST_UNDERSCORE_KEY_SEPARATOR = "_";
	
	/**
	 * SLF4J Logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PrimaryKeyProducerRecord.class);

	
	
	/**
	 * @see oracle.goldengate.handler.kafka.CreateProducerRecord#createProducerRecord(java.lang.String, oracle.goldengate.datasource.adapt.Tx, oracle.goldengate.datasource.adapt.Op, byte[], oracle.goldengate.datasource.TxOpMode)
	 */
	@Override
	public ProducerRecord<byte[], byte[]> createProducerRecord(String topicName, Tx transaction, Op operation, byte[] data, TxOpMode handlerMode) {
		// Only operation mode builds a key. A transaction-mode record holds several operations, so
		// it gets a null key.
		if (handlerMode.isOperationMode()) {
			String key = null;
			StringBuilder prKey = new StringBuilder();

			// The key is the table name followed by each key column value, joined by "_". For
			// example, table T with key values 1 and a gives "T_1_a".
			prKey.append(operation.getTableName().getOriginalName());
			// A truncate has no row values, so its key is the bare table name.
			if (!operation.getOperationType().isTruncate()) {
				List<ColumnMetaData> keyCols = operation.getTableMeta().getKeyColumns();
					
				for (ColumnMetaData md : keyCols) {
					DsColumn colVal = operation.getColumn(md.getIndex());
					// The after value wins. Deletes fall back to the before value. A key column
					// with neither is skipped entirely, with no empty slot between separators.
					if (colVal.getAfter() != null) {
						prKey.append(CONST_UNDERSCORE_KEY_SEPARATOR).append(colVal.getAfterValue());
					} else if (colVal.getBefore() != null) {
						prKey.append(CONST_UNDERSCORE_KEY_SEPARATOR).append(colVal.getBeforeValue());
					}
				}
			} 
			key = prKey.toString();

			if (logger.isTraceEnabled()) {
				logger.trace("PrimaryKeyProducerRecord generator Kafka key being used is: " + key);
			}
			
			// String.getBytes() encodes the key with the platform default charset.
			return new ProducerRecord<>(topicName, key.getBytes(), data);
		}
		
		return new ProducerRecord<>(topicName, null, data);
	}

}

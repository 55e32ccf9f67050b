/*
 * Sends each record synchronously: send waits on the returned Future, so a failure shows up as
 * ABEND from that same send call. flush does no Kafka flush and only reports the failure flag set
 * by the callback. rollback does nothing, because every record is already written.
 */
package oracle.goldengate.handler.kafka.impl;

import java.util.concurrent.Future;

import oracle.goldengate.datasource.GGDataSource;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockingKafkaProducer extends AbstractKafkaProducer {
	
	private static final Logger logger = LoggerFactory.getLogger(BlockingKafkaProducer.class);

	@Override
	public GGDataSource.Status send(ProducerRecord record) {
		GGDataSource.Status status = GGDataSource.Status.OK;
		try {
			logger.debug("Sending producer record to Blocking kafka producer");
			Future<RecordMetadata> rm = kafkaProducer.send(record, new KafkaHandlerCallback(record));
			// get throws when the send fails, which lands in the catch; the callback has also set
			// sendFailure by then, so the following flush reports ABEND too.
			rm.get(); //blocking send call
		} catch(Exception ex) {
			logger.error("An exception occurred while trying to send a producer record to Kafka using the synchronous call.", ex);
			status = GGDataSource.Status.ABEND;
		}
		return status;
	}

	@Override
	public GGDataSource.Status flush() {
		GGDataSource.Status status = GGDataSource.Status.OK;
		// Once any send has failed, every later flush returns ABEND until start runs again.
		if(sendFailure.get()) {
			status = GGDataSource.Status.ABEND;
		}
		return status;
	}

	// No rollback in Blocking implementation.
	@Override
	public GGDataSource.Status rollback() {
		logger.warn("Blocking Kafka producer received a rollback call.  Rollback is not supported.");
		return GGDataSource.Status.OK;
	}

}

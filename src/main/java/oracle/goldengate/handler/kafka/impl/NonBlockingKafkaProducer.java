/*
 * Hands records to the Kafka client without waiting for them. Failures arrive later through the
 * callback's sendFailure flag, so send checks that flag before each record, and flush pushes out
 * everything still buffered and then checks the flag again. rollback does nothing, because records
 * already handed over cannot be withdrawn.
 */
package oracle.goldengate.handler.kafka.impl;

import oracle.goldengate.datasource.GGDataSource;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonBlockingKafkaProducer extends AbstractKafkaProducer {
	
	private static final Logger logger = LoggerFactory.getLogger(NonBlockingKafkaProducer.class);
	
	@Override
	public GGDataSource.Status send(ProducerRecord record) {
		logger.debug("Sending producer record to Non Blocking Kafka Producer");
		GGDataSource.Status status = GGDataSource.Status.OK;
		
		// A failure of any earlier record makes this send, and every later one, return ABEND
		// without sending anything.
		if(sendFailure.get()) {
			logger.error("A failure occurred sending a message to Kafka.");
			return GGDataSource.Status.ABEND;
		}
		
		try {
			// The returned Future is ignored; a result reaches this class only through the
			// callback.
			this.kafkaProducer.send(record, new KafkaHandlerCallback(record));
		} catch(Exception e) {
			logger.error("An exception occurred performing a non-blocking send to Kafka.", e);
			status = GGDataSource.Status.ABEND;
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("NBKP:send(): Returning status: " + status);
		}
		
		return status;
	}

	@Override
	public GGDataSource.Status flush() {
		GGDataSource.Status status = GGDataSource.Status.OK;
		
		try {
			// Blocks until the buffered records complete, so a failure among them is already
			// recorded in sendFailure when it is checked below.
			kafkaProducer.flush();
		} catch(Exception e) {
			logger.error("The flush call to Kafka failed for the non-blocking Kafka producer.", e);
			status = GGDataSource.Status.ABEND;
		}
		
		if(sendFailure.get()) {
			status = GGDataSource.Status.ABEND;
		}
		return status;
	}

	// No rollback in non-blocking implementation.
	@Override
	public GGDataSource.Status rollback() {
		logger.warn("Non-blocking Kafka producer received a rollback call.  Rollback is not supported.");
		return GGDataSource.Status.OK;
	}

}

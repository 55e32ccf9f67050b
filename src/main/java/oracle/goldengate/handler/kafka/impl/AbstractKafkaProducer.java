/*
 * Wraps one Kafka Producer client for subclasses that differ only in how send, flush and rollback
 * turn Kafka results into a status. start must run first: it resets the shared sendFailure flag
 * and builds the producer from the given properties, either by reflection from a configured class
 * name or as a plain KafkaProducer. Every subclass send in this package attaches a
 * KafkaHandlerCallback, which sets sendFailure when a send fails and can log successful records.
 * Subclasses read that flag to report asynchronous failures as ABEND. destroy closes the client
 * and drops the reference.
 */
package oracle.goldengate.handler.kafka.impl;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.util.GGException;
import oracle.goldengate.util.Util;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractKafkaProducer {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractKafkaProducer.class);
	
	
	/**
	 * Raw client type, so records and custom producers of any key and value type pass through
	 * unchecked; assigned by start and set to null by destroy.
	 */
	protected Producer kafkaProducer;
	/**
	 * Set by KafkaHandlerCallback when a send completes with an error. Only start replaces it and
	 * only a transactional rollback clears it, so otherwise once true it stays true.
	 */
	protected AtomicBoolean sendFailure;
	
	/**
	 * Fully qualified class name; when null or empty, start falls back to a plain KafkaProducer.
	 */
	private String customKafkaProducer;
	
	/**
	 * Read by every callback at completion time, so it must be set before start to cover the first
	 * sends.
	 */
	private boolean logSuccessfullySentMessages = false;
	
	/**
	 * Inner class, so each callback reads the enclosing producer's sendFailure and logging switch;
	 * one instance is made per record so the error log can name that record's topic.
	 */
	public class KafkaHandlerCallback implements Callback {
		
		private ProducerRecord producerRecord;
		
		public KafkaHandlerCallback(ProducerRecord pr) {
			this.producerRecord = pr;
		}
		
		/**
		 * Exactly one of the two branches runs: a non-null exception marks the whole producer as
		 * failed, otherwise the metadata is used only for logging.
		 */
		public void onCompletion(RecordMetadata rm, Exception excptn) {
			if(excptn != null) {
				logger.error("A failure occurred sending a message to Kafka to topic [" + producerRecord.topic() + "].", excptn);
				sendFailure.set(true);
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Kafka message successfully published to topic [" + rm.topic() + "], partition [" + rm.partition() + "], offset [" + rm.offset() + "].");
				} 
				if(logSuccessfullySentMessages && logger.isInfoEnabled()) {
					logSentMessage();
				}				
			}
		}
		
		@SuppressWarnings("rawtypes")
		private void logSentMessage() {
			// The casts assume byte[] keys and values; a null key is logged as the text null.
			byte[] key = (byte[]) producerRecord.key();
			byte[] value = (byte[]) producerRecord.value();
			
			String strKey = null;
			if(key != null) {
				strKey = new String(key);
			}
			String strValue = new String(value);
			
			StringBuilder sb = new StringBuilder();
			sb.append("Kafka message successfully sent to topic [");
			sb.append(producerRecord.topic());
			sb.append("] of payload size [");
			sb.append(value.length);
			sb.append("] with key [");
			sb.append(strKey);
			sb.append("] and value [");
			sb.append(strValue);
			sb.append("].");
			logger.info(sb.toString());
		}

	}
	
	public void start(Properties kafkaProducerProperties) {
		// A fresh flag is created before the client is built, so restarting clears any failure
		// from an earlier run.
		sendFailure = new AtomicBoolean(false);
		try {
			if(customKafkaProducer != null && !customKafkaProducer.isEmpty()) {
				logger.info("Instantiating the custom Kafka Producer [" + customKafkaProducer + "] as opposed to the generic Kafka Producer.");
				// The custom class is looked up by name and needs a constructor taking exactly one
				// Properties argument.
				Class<?>[] types = { Properties.class };
				Object[] args = { kafkaProducerProperties };
				kafkaProducer = (Producer) Util.newInstance(customKafkaProducer, args, types);
			} else {
				logger.info("Instantiating the Kafka Producer.");
				kafkaProducer = new KafkaProducer(kafkaProducerProperties);
			}
		} catch(Exception e) {
			logger.error("An exception occurred when creating the Kafka Producer object.", e);
			throw new GGException("An exception occurred when creating the Kafka Producer object.", e);
		}
	}
	
	public abstract GGDataSource.Status send(ProducerRecord record);
	
	public abstract GGDataSource.Status flush();
	
	public abstract GGDataSource.Status rollback();

	public void destroy() {
		try {
			if(kafkaProducer != null) {
				kafkaProducer.close();
			}
		} catch (Exception e){
			logger.error("An excpetion occurred when closed the Kafka Producer object.", e);
		} finally {
			// Cleared even when close throws, so a second destroy does nothing and
			// getKafkaProducer returns null.
			kafkaProducer = null;
		}
	}

	public Producer getKafkaProducer() {
		return kafkaProducer;
	}

	public void setCustomKafkaProducer(String ckp) {
		this.customKafkaProducer = ckp;
	}
	
	public void setLogSuccessfullySentMessages(boolean lssm) {
		this.logSuccessfullySentMessages = lssm;
	}

}

/*
 * Groups the sends between two flushes into one Kafka transaction: the first send after a commit
 * or abort begins it, flush commits it and rollback aborts it. start derives the transactional.id
 * from the GROUPNAME system property, forces acks=all, builds the client through the base start
 * and then calls initTransactions. transactionStarted tracks whether a transaction is open and is
 * cleared after every flush or rollback, even one that fails.
 */
package oracle.goldengate.handler.kafka.impl;

import java.util.Properties;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionalKafkaProducer extends AbstractKafkaProducer {
	
	private final static Logger logger = LoggerFactory.getLogger(TransactionalKafkaProducer.class);
	
	private boolean transactionStarted = false;

	@Override
	public void start(Properties kafkaProducerProperties){
		// Required so that each group gets its own transactional.id; without it start fails with a
		// ConfigException.
		String groupName = System.getProperty("GROUPNAME");
		if((groupName == null)||(groupName.isEmpty())){
			logger.error("System property GROUPNAME must be set.");
			throw new ConfigException("System property GROUPNAME must be set.");
		}
		// For example, transactional.id=repl with GROUPNAME=EXT1 gives repl_EXT1, and with no id
		// configured it gives just EXT1.
		String id = kafkaProducerProperties.getProperty("transactional.id");
		if((id == null) || (id.isEmpty())){
			logger.info("Transactional Kafka Producer using the group name ["+groupName+"] as the Kafka \"transactional.id\".");
			id = groupName;
		}else {
			logger.info("The Kafka \"transactional.id\" property is ["+id+"].");
			id += "_"+groupName;
		}
		logger.info("Resetting the Kafka \"transactional.id\" property to ["+id+"].");
		// This writes into the caller's Properties object, so the changed id and acks stay visible
		// to its owner.
		kafkaProducerProperties.setProperty("transactional.id", id);
		// Kafka transactions require acknowledgement from all in-sync replicas, so any configured
		// acks value is overridden.
		kafkaProducerProperties.setProperty("acks", "all");
		super.start(kafkaProducerProperties);
		try{
			// Must run once before the first beginTransaction; any failure is rethrown as
			// GGException.
			kafkaProducer.initTransactions();
		}catch(Exception e){
			logger.error("A failure occurred calling the Kafka producer initTransactions call.", e);
			throw new GGException("A failure occurred calling the Kafka producer initTransactions call.", e);
		}
	}
	
	@Override
	public GGDataSource.Status send(ProducerRecord record) {
		logger.debug("Sending producer record to Transactional Kafka Producer");
		GGDataSource.Status status = GGDataSource.Status.OK;
		
		if(sendFailure.get()) {
			logger.error("A failure occurred sending a message to Kafka.");
			return GGDataSource.Status.ABEND;
		}
		
		try {
			// The transaction opens lazily, so a flush or rollback with nothing sent makes no
			// Kafka call.
			if(!transactionStarted){
				this.kafkaProducer.beginTransaction();
				transactionStarted=true;
			}
			this.kafkaProducer.send(record, new KafkaHandlerCallback(record));
		} catch(Exception e) {
			logger.error("An exception occurred performing a transactional send to Kafka.", e);
			status = GGDataSource.Status.ABEND;
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("TKP:send(): Returning status: " + status);
		}
		
		return status;
	}

	@Override
	public GGDataSource.Status flush() {
		GGDataSource.Status status = GGDataSource.Status.OK;
		try{
			// commitTransaction sends any records still buffered before it commits them.
			if(transactionStarted){
				kafkaProducer.commitTransaction();
			}
		} catch (Exception e) {
			logger.error("Transaction commit call to Kafka failed.", e);
			status = GGDataSource.Status.ABEND;
		} finally{
			// Cleared even if the commit throws, so the next send begins a new transaction.
			transactionStarted=false;
		}
		return status;
	}
	
	@Override
	public GGDataSource.Status rollback() {
		GGDataSource.Status status = GGDataSource.Status.OK;
		try{
			// Only an open transaction is aborted; with none open, rollback returns OK without
			// calling Kafka.
			if(transactionStarted){
				kafkaProducer.abortTransaction();
				// The aborted records fail their callbacks with TransactionAbortedException. They
				// are dropped on purpose, so that is no failure for the sends that follow.
				sendFailure.set(false);
			}
		} catch (Exception e) {
			logger.error("Transaction abort call to Kafka failed.", e);
			status = GGDataSource.Status.ABEND;
		} finally{
			transactionStarted=false;
		}
		return status;
	}

}

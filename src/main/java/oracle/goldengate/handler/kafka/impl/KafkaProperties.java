/*
 * Holds the Kafka settings of the handler and lazily builds the objects that depend on them.
 * validate loads the producer properties file from the classpath and must run before
 * getProducerInstance, which passes those properties to the producer's start. getProducerInstance
 * picks a transactional, blocking or non-blocking producer, with transactions taking precedence
 * over blocking send. The producer, the record builders and the key mapper are each created on
 * first request and then reused, so changing their settings afterwards has no effect.
 */
package oracle.goldengate.handler.kafka.impl;

import java.io.InputStream;
import java.util.Properties;

import oracle.goldengate.datasource.mapping.TemplateNameMapper;
import oracle.goldengate.handler.kafka.CreateProducerRecord;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds all Kafka specific properties like Topic, Producer properties etc. 
 */
public class KafkaProperties {
	
	private static final Logger logger = LoggerFactory.getLogger(KafkaProperties.class);

	/**
	 * Properties for the Kafka Producer client
	 */
	private Properties kafkaProducerProps;
	
	/**
	 * Cached after the first getProducerInstance call; every later call returns this same started
	 * instance.
	 */
	private AbstractKafkaProducer producerInstance;
	
	/**
	 * Chooses BlockingKafkaProducer over NonBlockingKafkaProducer unless transactions are enabled,
	 * and turns on the linger.ms check in validate.
	 */
	private boolean blockingSend = false;
	
	/**
	 * Name of the kafka config properties file.
	 * By default, it is expected to be found in the classpath.
	 */
	private String kafkaProducerConfigFile = "kafka-producer-default.properties";
	
	private static final String CONST_ERR_STR_INVALID_LINGER_MS_CONFIG = "Invalid linger.ms value set in kafka producer config: ";
	private static final String CONST_STR_ERR_KAFKA_PROD_PROP = "Error loading the Kafka producer properties file: ";
	
	private CreateProducerRecord producerRecordImpl = null;
	
	/**
	 * Default builder class name for data records; instantiated by name in getProducerRecordImpl.
	 */
	private String producerPrClassName = "oracle.goldengate.handler.kafka.DefaultProducerRecord";
	
	private CreateProducerRecord schemaProducerRecordImpl = null;
	
	private String schemaPrClassName = "oracle.goldengate.handler.kafka.DefaultProducerRecord";
	
	private String schemaTopicName;
	
	private String topicTemplate = null;
	
	private TemplateNameMapper topicNameMapper = null;
	
	private String keyTemplate = null;
	
	private TemplateNameMapper keyNameMapper = null;
	
	private String customKafkaProducer = null;
	
	private boolean logSuccessfullySentMessages = false;
	
	private String headersTemplate = null;
	
	/**
	 * When true, getProducerInstance ignores blockingSend and builds a TransactionalKafkaProducer.
	 */
	private boolean transactionsEnabled = false;
	
	public KafkaProperties() {
		logger.debug("Kafka Properties constructor called");
	}
	
	/**
	 * isOperationMode false means transactional mode, where a configured headers template is
	 * rejected before any file is read.
	 */
	public void validate(boolean isOperationMode){
		
		if(!isOperationMode && this.getMetaHeadersTemplate() != null) {
			logger.error("Kafka Headers are not supported in transactional mode.");
			throw new ConfigException("Kafka Headers are not supported in transactional mode.");
		}
		
		// Replaced on every call, so a second validate reloads the file from scratch.
		this.kafkaProducerProps = new Properties();
		try (InputStream in = this.getClass().getResourceAsStream("/" + this.kafkaProducerConfigFile)) {
			if(logger.isDebugEnabled()) {
				logger.debug("Loading the kafka producer properties from the file: " + this.kafkaProducerConfigFile);
			}
			// The name is resolved from the classpath root. If the file is missing, the stream is
			// null, load throws, and this becomes a ConfigException. The stream is closed either way.
			this.kafkaProducerProps.load(in);
			
		} 
		catch (Exception ex) {
			logger.error(CONST_STR_ERR_KAFKA_PROD_PROP + this.kafkaProducerConfigFile, ex);
			throw new ConfigException(CONST_STR_ERR_KAFKA_PROD_PROP + this.kafkaProducerConfigFile, ex);
		}

		// Let's warn if non-zero linger.ms is set in blocking send mode.
		if (blockingSend) {

			// A missing linger.ms defaults to 0, which passes without a warning; for example,
			// linger.ms=5 makes every blocking send wait about 5 ms, and a non-numeric value such
			// as abc is rejected with a ConfigException.
			String lms = this.kafkaProducerProps.getProperty("linger.ms", "0");
			Long lingerms = 0l;
			try {
				lingerms = Long.valueOf(lms);
            }
            catch (NumberFormatException ex) {
            	logger.error(CONST_ERR_STR_INVALID_LINGER_MS_CONFIG + lms);
    			throw new ConfigException(CONST_ERR_STR_INVALID_LINGER_MS_CONFIG + lms);
            }
			if (lingerms != null && lingerms > 0) {
				logger.warn("Blocking send is on and linger.ms=" + lingerms + " is specified." 
						+ " This will cause each Producer send call to block for " + lingerms + "ms.");
			}
		}
		
	}

	/**
	 * Precondition: validate has run, otherwise start receives null properties.
	 */
	public AbstractKafkaProducer getProducerInstance() {
		if(producerInstance!=null){
			logger.debug("KafkaProperties already contains an instance of AbstractKafkaProducer. Returning existing instance.");
			return producerInstance;
		}
		if(isTransactionsEnabled()){
			logger.debug("Creating new transactional Kafka Producer instance");
			producerInstance = new TransactionalKafkaProducer();
		}else{
			if (blockingSend) {
				logger.debug("Creating a new Blocking Kafka Producer instance");
				producerInstance = new BlockingKafkaProducer();
			} else {
				logger.debug("Creating a new Non Blocking Kafka Producer instance");
				producerInstance = new NonBlockingKafkaProducer();
			}
		}
		
		// Both settings are pushed before start, because start reads the custom class name and the
		// callbacks read the logging switch.
		producerInstance.setCustomKafkaProducer(customKafkaProducer);
		producerInstance.setLogSuccessfullySentMessages(logSuccessfullySentMessages);
		producerInstance.start(kafkaProducerProps);
		return producerInstance;
	}
	
	/**
	 * Built from schemaPrClassName on the first call; later changes to that name are ignored once
	 * an instance exists.
	 */
	public CreateProducerRecord getSchemaProducerRecordImpl() {
		if(schemaProducerRecordImpl == null) {
			logger.debug("Creating a new producer record instance for schema of the class: " + schemaPrClassName);
			
			schemaProducerRecordImpl = (CreateProducerRecord) Util.newInstance(schemaPrClassName);
		}
		return schemaProducerRecordImpl;
	}
	
	public String getKafkaProducerConfigFile() {
		return kafkaProducerConfigFile;
	}

	public void setKafkaProducerConfigFile(String kafkaProducerConfigFile) {
		this.kafkaProducerConfigFile = kafkaProducerConfigFile;
	}

	public Properties getKafkaProducerProps() {
		return kafkaProducerProps;
	}
	
	public boolean isBlockingSend() {
		return blockingSend;
	}

	public void setBlockingSend(boolean blockingSend) {
		this.blockingSend = blockingSend;
	}

	public String getSchemaPrClassName() {
		return schemaPrClassName;
	}
	
	public void setSchemaPrClassName(String schemaPrClassName) {
		this.schemaPrClassName = schemaPrClassName;
	}

	public String getSchemaTopicName() {
		return schemaTopicName;
	}
	
	public void setSchemaTopicName(String schemaTopicName) {
		this.schemaTopicName = schemaTopicName;
	}

	public void setCustomKafkaProducer(String ckp) {
		this.customKafkaProducer = ckp;
	}
	
	public String getCustomKafkaProducer() {
		return this.customKafkaProducer;
	}
	
	public void setTopicMappingTemplate(String tt) {
		this.topicTemplate = tt;
	}
	public String getTopicMappingTemplate() {
		return this.topicTemplate;
	}
	
	public void setKeyMappingTemplate(String kt) {
		this.keyTemplate = kt;
	}
	public String getKeyMappingTemplate() {
		return this.keyTemplate;
	}

	/**
	 * A topic mapper is always built, even with no template; key mapping below is optional
	 * instead.
	 */
	public TemplateNameMapper getTopicMapping() {
		if(this.topicNameMapper == null) {
			this.instantiateTopicMapping();
		}
		return this.topicNameMapper;
	}
	
	public TemplateNameMapper getKeyMapping() {
		// Returns null when no key template is set, so callers must handle a missing key mapping.
		if(this.keyNameMapper == null && this.keyTemplate != null ) {
			this.instantiateKeyMapping();
		}
		return this.keyNameMapper;

	}
	
	private void instantiateTopicMapping() {
		this.topicNameMapper = new TemplateNameMapper();
		this.topicNameMapper.parseTemplate(this.topicTemplate);
	}

	private void instantiateKeyMapping() {
		this.keyNameMapper = new TemplateNameMapper();
		this.keyNameMapper.parseTemplate(this.keyTemplate);
	}
	
	public void setProducerRecordClass(String pr) {
		this.producerPrClassName = pr;
	}
	
	public String getProducerRecordClass() {
		return this.producerPrClassName;
	}
	
	/**
	 * Created on first use from the configured class name and reused for all data records
	 * afterwards.
	 */
	public CreateProducerRecord getProducerRecordImpl() {
		if(producerRecordImpl == null) {
			logger.debug("Creating a new producer record instance for data messages of the class: " + 
					this.producerPrClassName);
			
			producerRecordImpl = (CreateProducerRecord) Util.newInstance(this.producerPrClassName);
		}
		return producerRecordImpl;
	}

	public void setLogSuccessfullySentMessages(boolean lssm) {
		this.logSuccessfullySentMessages = lssm;
	}
	public boolean getLogSuccessfullySentMessages() {
		return this.logSuccessfullySentMessages;
	}
	
	public void setMetaHeadersTemplate(String ht) {
		this.headersTemplate = ht;
	}
	
	public String getMetaHeadersTemplate() {
		return this.headersTemplate;
	}
	
	public void setTransactionsEnabled(boolean trnxEnabled){
		this.transactionsEnabled = trnxEnabled;
	}
	
	public boolean isTransactionsEnabled(){
		return this.transactionsEnabled;
	}
}

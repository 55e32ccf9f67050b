package oracle.goldengate.handler.kafka;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HandlerFactory;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link oracle.goldengate.datasource.HandlerFactory} class for the
 * Kafka Handler.
 */
public class KafkaHandlerFactory extends HandlerFactory {
    /**
     * SLF4J Logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(KafkaHandlerFactory.class);

    /**
     * Instantiates an instance of the Kafka Handler.
     * @return DataSourceListener - The reference to the Kafka Handler base
     * class.
     */
    public DataSourceListener instantiateHandler() {
        KafkaHandler handler = null;

        // A missing or empty format falls back to delimitedtext.
        String theFormat = (String)handlerProps.get("format");
        if (theFormat == null || theFormat.isEmpty()) {
            theFormat = "delimitedtext";
        }

        // Every built-in format creates the same handler class. The switch only accepts or rejects
        // the name.
        switch (theFormat) {
        case "avro":
        case "avro_row":
        case "avro_op":
        case "xml":
        case "json":
        case "json_op":
        case "json_row":
        case "delimitedtext":
            handler = new KafkaHandler();
            break;
        default:
            break;
        }

        if (handler == null) {
            // An unknown name containing a dot is taken as a fully qualified custom formatter
            // class. Any other unknown name fails handler creation with a ConfigException.
            if (!theFormat.contains(".")) {
                // Not a known built-in format and not a fully qualified class name.
                ConfigException ce = new ConfigException("Unable to create instance of the Kafka Handler.  The format ["
                        + theFormat + "] is unknown.");
                logger.error("Unable to create instance of the Kafka Handler.  The format ["
                        + theFormat + "] is unknown.", ce);
                throw ce;
            }
            logger.info("The Kafka Handler is using a customized formatter [" + theFormat + "].");
            handler = new KafkaHandler();
        }

        return handler;
    }
}

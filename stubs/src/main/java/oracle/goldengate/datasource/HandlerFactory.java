// Stand-in for the replication host's framework (not served by any registry): creates a handler from its
// settings, gg.handler.NAME.<setting> with the prefix stripped.
package oracle.goldengate.datasource;

import java.util.Properties;

public abstract class HandlerFactory {
    protected Properties handlerProps = new Properties();

    public void setHandlerProperties(Properties handlerProps) {
        this.handlerProps = handlerProps;
    }

    public abstract DataSourceListener instantiateHandler();
}

// Stand-in for the replication host's framework (not served by any registry): counts the bytes a handler writes.
package oracle.goldengate.datasource.handler;

public class HandlerMetric {
    private long messageBytes;

    public void addMessageBytes(long bytes) {
        messageBytes += bytes;
    }
}

// Stand-in for the replication host's framework (not served by any registry): the messages formatted from one
// operation, with the schemas met for the first time.
package oracle.goldengate.format;

import java.util.ArrayList;
import java.util.List;

public class NgFormattedData {
    private final List<byte[]> messages = new ArrayList<>();
    private byte[] schema;
    private byte[] wrapperSchema;

    public void add(byte[] message) {
        messages.add(message);
    }

    public int size() {
        return messages.size();
    }

    public byte[] getBytes(int index) {
        return messages.get(index);
    }

    public void setSchema(byte[] schema) {
        this.schema = schema;
    }

    public byte[] getSchemaAsBytes() {
        return schema;
    }

    public void setWrapperSchema(byte[] wrapperSchema) {
        this.wrapperSchema = wrapperSchema;
    }

    public byte[] getWrapperSchemaAsBytes() {
        return wrapperSchema;
    }
}

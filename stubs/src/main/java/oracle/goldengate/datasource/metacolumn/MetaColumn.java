// Stand-in for the replication host's framework (not served by any registry): one resolved meta-column.
package oracle.goldengate.datasource.metacolumn;

public class MetaColumn {
    public enum ValueType { STRING, LONG, LIST, MAP }

    private final String fieldName;
    private final ValueType valueType;
    private final Object value;

    public MetaColumn(String fieldName, ValueType valueType, Object value) {
        this.fieldName = fieldName;
        this.valueType = valueType;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }
}

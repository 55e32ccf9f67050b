// Stand-in for the replication host's framework (not served by any registry): operation or transaction mode.
package oracle.goldengate.datasource;

public enum TxOpMode {
    op, tx;

    public boolean isOperationMode() {
        return this == op;
    }
}

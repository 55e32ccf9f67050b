// Stand-in for the replication host's framework (not served by any registry): a transaction's operations.
package oracle.goldengate.datasource;

import java.util.ArrayList;
import java.util.List;

public class DsTransaction {
    private final String tranID;
    private final List<DsOperation> operations = new ArrayList<>();

    public DsTransaction(String tranID) {
        this.tranID = tranID;
    }

    public String getTranID() {
        return tranID;
    }

    public List<DsOperation> getOperations() {
        return operations;
    }
}

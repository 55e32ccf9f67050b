// Stand-in for the replication host's framework (not served by any registry): the kind of object a DDL names.
package oracle.goldengate.datasource;

public enum ObjectType { TABLE }

// Stand-in for the host platform API: how a data point is exchanged; only the two command types
// are not data.
package enode.common.datapoint;

public enum ENodeDataPointExchangeType {
    DATA,
    COMMAND_SINGLE_STAGE,
    COMMAND_MULTI_STAGE,
    PROTCOL_NODE;

    public boolean isData() {
        return this != COMMAND_SINGLE_STAGE && this != COMMAND_MULTI_STAGE;
    }

    /** The table column title. */
    public static String getTitle() {
        return "Exchange Type";
    }
}

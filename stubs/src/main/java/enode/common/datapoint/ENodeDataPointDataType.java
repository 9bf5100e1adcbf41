// Stand-in for the host platform API: the data types of a data point. toString() gives the
// display name (for the 16 and 32 bit integers, characters 3-4 are the bit width).
package enode.common.datapoint;

public enum ENodeDataPointDataType {
    SINGLE_BIT("Boolean"),
    DOUBLE_BIT("DoubleBit"),
    SIGNED_8("Int8"),
    UNSIGNED_8("Int8U"),
    SIGNED_16("Int16"),
    UNSIGNED_16("Int16U"),
    SIGNED_32("Int32"),
    UNSIGNED_32("Int32U"),
    SIGNED_64("Int64"),
    FLOAT_32("Float32");

    private final String displayName;

    ENodeDataPointDataType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /** The constant with that display name, for example "Int16" gives SIGNED_16. */
    public static ENodeDataPointDataType fromDisplayName(String displayName) {
        for (ENodeDataPointDataType type : values()) {
            if (type.displayName.equals(displayName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown data type: " + displayName);
    }
}

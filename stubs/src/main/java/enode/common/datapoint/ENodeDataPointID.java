// Stand-in for the host platform API: the plain identifier the host assigns to an accepted data
// point.
package enode.common.datapoint;

public class ENodeDataPointID implements IENodeDataPointIdentifier {

    private final int deviceID;
    private final int objectClass;
    private final int mappingObjectNumber;

    public ENodeDataPointID(int deviceID, int objectClass, int mappingObjectNumber) {
        this.deviceID = deviceID;
        this.objectClass = objectClass;
        this.mappingObjectNumber = mappingObjectNumber;
    }

    @Override
    public int getDeviceID() {
        return deviceID;
    }

    @Override
    public int getObjectClass() {
        return objectClass;
    }

    @Override
    public int getMappingObjectNumber() {
        return mappingObjectNumber;
    }
}

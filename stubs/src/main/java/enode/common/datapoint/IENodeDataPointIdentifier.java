// Stand-in for the host platform API: the identifier the host gives a data point when it accepts
// it (device ID, object class, mapping object number).
package enode.common.datapoint;

public interface IENodeDataPointIdentifier {

    int getDeviceID();

    int getObjectClass();

    int getMappingObjectNumber();
}

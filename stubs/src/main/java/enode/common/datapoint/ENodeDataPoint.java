// Stand-in for the host platform API: a real data point of a module. The host gives it its
// identifier when it accepts it.
package enode.common.datapoint;

import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;

public class ENodeDataPoint extends AENodeDataPoint {

    private IENodeDataPointIdentifier id;

    public ENodeDataPoint(IENodeModule ownerModule, String tagName,
            ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType) {
        super(ownerModule, tagName, exchangeType, dataType);
    }

    /** Null until the host has accepted the point. */
    public IENodeDataPointIdentifier getID() {
        return id;
    }

    public void setID(IENodeDataPointIdentifier id) {
        this.id = id;
    }

    /** "deviceID.objectClass.mappingObjectNumber", or the tag name while the point has no ID. */
    public String getPointIdentifier() {
        if (id == null) {
            return getTagName();
        }
        return id.getDeviceID() + "." + id.getObjectClass() + "." + id.getMappingObjectNumber();
    }

    public boolean isCommand() {
        return !isData();
    }

    /** The command port of the owner module's application. */
    public int getCommandPort(IENodeDesignerPlatformInformation edpSettings) {
        return edpSettings.getENodeInformationMiviRa(getOwnerModule()).getCommandPort();
    }

    public void changePointType(ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType) {
        setTypes(exchangeType, dataType);
    }
}

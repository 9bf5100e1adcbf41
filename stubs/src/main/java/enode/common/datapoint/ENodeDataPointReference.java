// Stand-in for the host platform API: a point of a module that refers to a real point of another
// module. Once the host has set the referenced point, tag, description, data type, function type
// and ID come from it.
package enode.common.datapoint;

import enode.common.error.ENodeRuntimeException;
import enode.common.interfac.IENodeModule;
import java.util.function.Function;

public class ENodeDataPointReference extends AENodeDataPoint {

    private final Function<ENodeDataPoint, Boolean> additionalMappingAcceptanceRequirements;
    private String serverTagName;
    private String serverDataType;
    private ENodeDataPointDataType requiredDataType;
    private ENodeDataPointExchangeType requiredExchangeType;

    public ENodeDataPointReference(IENodeModule ownerModule,
            Function<ENodeDataPoint, Boolean> additionalMappingAcceptanceRequirements) {
        super(ownerModule, null, null, null);
        this.additionalMappingAcceptanceRequirements = additionalMappingAcceptanceRequirements;
    }

    /** The referenced point, or null while unmapped. */
    public ENodeDataPoint getReference() {
        return getMappedList().isEmpty() ? null : (ENodeDataPoint) getMappedList().get(0);
    }

    /** Maps this reference to the given point (replacing any earlier one) if the point is accepted. */
    public void setReference(ENodeDataPoint point) {
        if (!additionalMappingAcceptanceRequirements.apply(point)) {
            throw new ENodeRuntimeException("The point " + point.getTagName() + " cannot be referenced here.");
        }
        removeAllMapping();
        map(this, point);
    }

    public IENodeDataPointIdentifier getID() {
        return getReference() == null ? null : getReference().getID();
    }

    public String getPointIdentifier() {
        return getReference().getPointIdentifier();
    }

    @Override
    public String getTagName() {
        return getReference() == null ? super.getTagName() : getReference().getTagName();
    }

    @Override
    public String getDescription() {
        return getReference() == null ? super.getDescription() : getReference().getDescription();
    }

    @Override
    public ENodeDataPointDataType getDataType() {
        return getReference() == null ? requiredDataType : getReference().getDataType();
    }

    @Override
    public ENodeDataPointExchangeType getExchangeType() {
        if (requiredExchangeType != null || getReference() == null) {
            return requiredExchangeType;
        }
        return getReference().getExchangeType();
    }

    @Override
    public int getFunctiontype() {
        return getReference() == null ? super.getFunctiontype() : getReference().getFunctiontype();
    }

    public String getServerTagName() {
        return serverTagName;
    }

    public void setServerTagName(String serverTagName) {
        this.serverTagName = serverTagName;
    }

    public String getServerDataType() {
        return serverDataType;
    }

    public void setServerDataType(String serverDataType) {
        this.serverDataType = serverDataType;
    }

    public void setRequiredDataType(ENodeDataPointDataType requiredDataType) {
        this.requiredDataType = requiredDataType;
    }

    public void setRequiredExchangeType(ENodeDataPointExchangeType requiredExchangeType) {
        this.requiredExchangeType = requiredExchangeType;
    }
}

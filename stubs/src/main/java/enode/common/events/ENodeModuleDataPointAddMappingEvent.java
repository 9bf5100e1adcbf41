// Stand-in for the host platform API: a module asks the host for a reference to one of the host's
// points that the given function accepts; the host answers with setNewReferences and accepts.
package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.interfac.IENodeModule;
import java.util.List;
import java.util.function.Function;

public class ENodeModuleDataPointAddMappingEvent extends ENodeModuleEvent {

    private final Function<ENodeDataPoint, Boolean> acceptableReferencablePoints;
    private List<AENodeDataPoint> newReferences;

    public ENodeModuleDataPointAddMappingEvent(IENodeModule source,
            Function<ENodeDataPoint, Boolean> acceptableReferencablePoints) {
        super(ENodeModuleEventType.DATA_POINT_ADD_MAPPING, source, new Object[0]);
        this.acceptableReferencablePoints = acceptableReferencablePoints;
    }

    public Function<ENodeDataPoint, Boolean> getAcceptableReferencablePoints() {
        return acceptableReferencablePoints;
    }

    /** The references the host created; null until the host sets them. */
    public List<AENodeDataPoint> getNewReferences() {
        return newReferences;
    }

    public void setNewReferences(List<AENodeDataPoint> newReferences) {
        this.newReferences = newReferences;
    }
}

// Stand-in for the host platform API: a module asks the host to drop data points; the points stay
// in the order they were added.
package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.interfac.IENodeModule;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ENodeModuleDataPointRemoveEvent extends ENodeModuleEvent {

    private final List<AENodeDataPoint> pointList = new ArrayList<>();
    private boolean warnIfMappingAffected;

    public ENodeModuleDataPointRemoveEvent(IENodeModule source) {
        super(ENodeModuleEventType.DATA_POINT_REMOVE, source, new Object[0]);
    }

    public ENodeModuleDataPointRemoveEvent(IENodeModule source, Collection<AENodeDataPoint> points,
            boolean warnIfMappingAffected) {
        this(source);
        pointList.addAll(points);
        this.warnIfMappingAffected = warnIfMappingAffected;
    }

    public void setWarnIfMappingAffected(boolean warnIfMappingAffected) {
        this.warnIfMappingAffected = warnIfMappingAffected;
    }

    public boolean isWarnIfMappingAffected() {
        return warnIfMappingAffected;
    }

    public void addPoint(AENodeDataPoint point) {
        pointList.add(point);
    }

    public List<AENodeDataPoint> getPointList() {
        return pointList;
    }
}

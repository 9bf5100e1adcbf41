// Stand-in for the host platform API: a module asks the host to accept new data points; the
// points stay in the order they were added.
package enode.common.events;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.interfac.IENodeModule;
import java.util.ArrayList;
import java.util.List;

public class ENodeModuleDataPointAddEvent extends ENodeModuleEvent {

    private final List<AENodeDataPoint> pointList = new ArrayList<>();

    public ENodeModuleDataPointAddEvent(IENodeModule source) {
        super(ENodeModuleEventType.DATA_POINT_ADD, source, new Object[0]);
    }

    public void addPoint(AENodeDataPoint point) {
        pointList.add(point);
    }

    public List<AENodeDataPoint> getPointList() {
        return pointList;
    }
}

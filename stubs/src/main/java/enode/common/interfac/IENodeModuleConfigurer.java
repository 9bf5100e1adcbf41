// Stand-in for the host platform API: the host's saving and loading of data points inside a
// module's project XML.
package enode.common.interfac;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import enode.common.datapoint.AENodeDataPoint;

public interface IENodeModuleConfigurer {

    /** Writes the point into the given element and returns that element. */
    Element saveDataPoint(AENodeDataPoint point, Document document, Element into);

    /** Reads back a point written by saveDataPoint, owned by the given module. */
    AENodeDataPoint loadDataPointSkeleton(Element element, IENodeModule owner);
}

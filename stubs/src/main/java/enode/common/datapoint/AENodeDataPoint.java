// Stand-in for the host platform API: what real points and references share - tag, description,
// types, function type, owner module, the points it is mapped to, and "tagName"/"description"
// property changes fired from the setters.
package enode.common.datapoint;

import enode.common.interfac.IENodeModule;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class AENodeDataPoint {

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final IENodeModule ownerModule;
    private final List<AENodeDataPoint> mappedList = new ArrayList<>();
    private String tagName;
    private String description = "";
    private ENodeDataPointExchangeType exchangeType;
    private ENodeDataPointDataType dataType;
    private int functiontype;

    protected AENodeDataPoint(IENodeModule ownerModule, String tagName,
            ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType) {
        this.ownerModule = ownerModule;
        this.tagName = tagName;
        this.exchangeType = exchangeType;
        this.dataType = dataType;
    }

    public boolean isRealPoint() {
        return this instanceof ENodeDataPoint;
    }

    public ENodeDataPoint asRealPoint() {
        return (ENodeDataPoint) this;
    }

    public ENodeDataPointReference asReference() {
        return (ENodeDataPointReference) this;
    }

    public IENodeModule getOwnerModule() {
        return ownerModule;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        String old = this.tagName;
        this.tagName = tagName;
        propertyChangeSupport.firePropertyChange("tagName", old, tagName);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        propertyChangeSupport.firePropertyChange("description", old, description);
    }

    public ENodeDataPointDataType getDataType() {
        return dataType;
    }

    public ENodeDataPointExchangeType getExchangeType() {
        return exchangeType;
    }

    protected void setTypes(ENodeDataPointExchangeType exchangeType, ENodeDataPointDataType dataType) {
        this.exchangeType = exchangeType;
        this.dataType = dataType;
    }

    public boolean isData() {
        return getExchangeType().isData();
    }

    /** The protocol function code of the point (for example a Modbus function); 0 by default. */
    public int getFunctiontype() {
        return functiontype;
    }

    public void setFunctiontype(int functiontype) {
        this.functiontype = functiontype;
    }

    /** The points this one is mapped to; never null. */
    public List<AENodeDataPoint> getMappedList() {
        return mappedList;
    }

    public boolean isMapped() {
        return !mappedList.isEmpty();
    }

    /** Unmaps this point from every point it is mapped to, on both sides. */
    public void removeAllMapping() {
        for (AENodeDataPoint other : new ArrayList<>(mappedList)) {
            other.mappedList.remove(this);
        }
        mappedList.clear();
    }

    /** Maps the two points to each other. */
    protected static void map(AENodeDataPoint a, AENodeDataPoint b) {
        a.mappedList.add(b);
        b.mappedList.add(a);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}

package mivira;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;

import iec61850.ASelectableTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One table row: column values keyed by EnumTableColumns61850, plus an optional associated data
 * point kept in sync through property listeners.
 */
public class ENodeTableRowInformation61850 {

    /**
     * Passed to put() as the policy for an incompatible associated point; ACCEPT drops its
     * mappings and retypes a real point.
     */
    public static final Supplier<Boolean> ACCEPT = () -> true;
    public static final Supplier<Boolean> REJECT = () -> false;

    /**
     * MapOffset option enable if true
     */
    private boolean enableMapOffset = false;

    /**
     * Map of values
     */
    private final EnumMap<EnumTableColumns61850, Object> map;

    /**
     * Attributes of the table (if the interface is a server or a client, if the points are coming from the DB or the 61850 communication
     */
    private final ENodeTableAttributes61850 tableAttributes;

    /**
     * The DB point associated
     */
    private AENodeDataPoint associatedPoint;
    private  ASelectableTreeNode treeNode;
    /**
     * Information of the DB point associated
     */
    public ENodeDataPointDataType associatedPointDataType;
    public ENodeDataPointExchangeType associatedPointtExchangeType;

    public String serverTagName;

    public ENodeTableRowInformation61850(ENodeTableAttributes61850 tableAttributes, ASelectableTreeNode treeNode) {
        map = new EnumMap<>(EnumTableColumns61850.class);
        this.tableAttributes = tableAttributes;
        // Every column is pre-filled with null so isComplete() and saveToXMLElement() iterate all
        // columns.
        for (EnumTableColumns61850 c : EnumTableColumns61850.values) {
            map.put(c, null);
        }

        this.treeNode = treeNode;
        // Must run after treeNode is assigned; it reads the node directly.
        setValuesFromTreeNode();
    }

    public String getMapOffset() {
        return (String) map.get(EnumTableColumns61850.MAP_OFFSET);
    }

    public boolean getEnableMapOffset() {
        return enableMapOffset;
    }

    public ASelectableTreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(ASelectableTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    private void setValuesFromTreeNode() {
        // TODO use more things from treeNode!
        map.put(EnumTableColumns61850.TAG,  treeNode.generateTagName());
        map.put(EnumTableColumns61850.DESCRIPTION,  treeNode.generateTagName());
        map.put(EnumTableColumns61850.DATA_TYPE,     treeNode.getDataType());
        map.put(EnumTableColumns61850.EXCHANGE_TYPE, treeNode.getExchangeType());
        // MAP_OFFSET starts as "0", not null, so a fresh row can pass isComplete().
        map.put(EnumTableColumns61850.MAP_OFFSET,"0");

        // serverTagName keeps the node-generated tag; later renames of TAG through put() do not
        // update it.
        serverTagName = (String) map.get(EnumTableColumns61850.TAG);
    }

    public ENodeTableAttributes61850 getTableAttributes() {
        return tableAttributes;
    }

    /**
     * Get the associated datapoint
     */
    public AENodeDataPoint getAssociatedPoint() {
        return associatedPoint;
    }

    /**
     * Set the associated datapoint
     */
    public void setAssociatedPoint(AENodeDataPoint associatedPoint, boolean isMutipleMapping) {
        // remove listener
        if (this.associatedPoint != null) {
            // Detach the listener first so the old point no longer writes its tag or description
            // into this row.
            this.associatedPoint.removePropertyChangeListener(propertyChangeListenerDataPoint);
            this.associatedPoint = null;
        }
        // set new point
        this.associatedPoint = associatedPoint;
        if (associatedPoint != null) {
            // The point's tag and description overwrite the tree-generated ones; with a point
            // attached, put() also pushes them back to the point.
            put(EnumTableColumns61850.TAG,         associatedPoint.getTagName(), ACCEPT);
            put(EnumTableColumns61850.DESCRIPTION, associatedPoint.getDescription(), ACCEPT);

            associatedPointDataType   = associatedPoint.getDataType();
            associatedPointtExchangeType = associatedPoint.getExchangeType();
            this.associatedPoint.addPropertyChangeListener(propertyChangeListenerDataPoint);

            // Map offset is only evaluated for servers; clients keep their current flag.
            if(tableAttributes.isServer())
            {
                setEnableMapOffset(isMutipleMapping);
            }
        }
        else
        {
            // Without a point the offset value falls back to "0", but enableMapOffset is left
            // unchanged.
            map.put(EnumTableColumns61850.MAP_OFFSET, "0");
        }
    }

    /**
     * Set map offset
     * @param mapOffsetValue
     */
    public void setEnableMapOffset(String mapOffsetValue)
    {
        // "255" means disabled; any other string, including "0", enables the offset.
        if(mapOffsetValue.equals("255"))
        {
            enableMapOffset = false;
        }
        else
        {
            enableMapOffset = true;
        }
    }

    /**
     * Set the enable mapOffset if the point can be toggle
     * @param isMutipleMapping
     */
    public void setEnableMapOffset(boolean isMutipleMapping)
    {
        // Check if there is at least one mapping
        if(!associatedPoint.getMappedList().isEmpty())
        {
            //check if modbus
            boolean isModbus = false;
            boolean isRegister = false;
            boolean checkDataType = false;
            boolean is61850ServerBool = false;

            // Only the first mapped point decides whether the mapping is Modbus.
            isModbus = ((AENodeDataPoint) associatedPoint.getMappedList().get(0)).getOwnerModule().getENodeModuleInformation().getModuleID().getModuleName().equals("Modbus");
            if(isModbus)
            {
                // check if is register mapping (3, 4)
                isRegister = associatedPoint.getFunctiontype() == 3 || associatedPoint.getFunctiontype() == 4;
                //check datatype (Int16 or Int32)
                checkDataType = associatedPoint.getDataType().toString().equals("Int16") || associatedPoint.getDataType().toString().equals("Int16U") || associatedPoint.getDataType().toString().equals("Int32") || associatedPoint.getDataType().toString().equals("Int32U");
            }

            //the type in the IEC61850 server is a boolean
            is61850ServerBool = this.getGeneratedDataType().toString().equals("Boolean");

            // The offset can be toggled only when a Modbus register (function 3 or 4) of a 16 or
            // 32 bit integer type feeds a Boolean 61850 attribute, and only with multiple mapping.
            if(isModbus && isRegister && checkDataType && is61850ServerBool)
            {
                if(isMutipleMapping == false)
                    enableMapOffset = false;
                else
                    enableMapOffset = true;
            }
            else
                enableMapOffset = false;
        }
    }

    /**
     * Listener in case of a change of the point : sync back the modified value to the row
     */
    private final PropertyChangeListener propertyChangeListenerDataPoint = (PropertyChangeEvent pce) -> {
        // Both the plain and the "_OpenConfig" events resync the same column; any other property,
        // including "refresh_OpenConfig", is ignored.
        switch (pce.getPropertyName()) {
            case "tagName_OpenConfig":
                put(EnumTableColumns61850.TAG, associatedPoint.getTagName(), ACCEPT);
                break;
            case "description_OpenConfig":
                put(EnumTableColumns61850.DESCRIPTION, associatedPoint.getDescription(), ACCEPT);
                break;
            case "tagName":
                put(EnumTableColumns61850.TAG, associatedPoint.getTagName(), ACCEPT);
                break;
            case "description":
                put(EnumTableColumns61850.DESCRIPTION, associatedPoint.getDescription(), ACCEPT);
                break;
            case "refresh_OpenConfig":
            default:
                break;
        }
    };

    /**
     * Check if the associated point is valid for the current row
     *
     * Could be implemented at the table attribute level
     * @param dataPoint
     */
    public boolean isCompatilePoint(AENodeDataPoint dataPoint) {
        // Always true, so the incompatible-point branch in put() never runs.
        return true;
    }

    /**
     *
     * @return the ExchangeType
     */
    public ENodeDataPointExchangeType getGeneratedExchangeType() {
        return (ENodeDataPointExchangeType) map.get(EnumTableColumns61850.EXCHANGE_TYPE);
    }

    /**
     *
     * @return the DataType
     */
    public ENodeDataPointDataType getGeneratedDataType() {
        return (ENodeDataPointDataType) map.get(EnumTableColumns61850.DATA_TYPE);
    }

    /**
     * Generate the RealPoint or ReferencePoint from his ownerModule
     *
     * @param ownerModule
     * @return
     */
    public AENodeDataPoint generateAssociatedPoint(IENodeModule ownerModule) {
        // An incomplete row throws instead of returning null.
        if (isComplete()) {
            ENodeDataPointExchangeType generatedExchangeType = getGeneratedExchangeType();
            ENodeDataPointDataType generatedDataType = getGeneratedDataType();
            // Remote rows create a real point owned by ownerModule; others create a reference that
            // requires the row's data and exchange types.
            if (tableAttributes.producesClientPoints()) {
                String tag = (String) map.get(EnumTableColumns61850.TAG);
                String description = (String) map.get(EnumTableColumns61850.DESCRIPTION);
                ENodeDataPoint point;
                point = new ENodeDataPoint(ownerModule, tag, generatedExchangeType, generatedDataType);
                point.setDescription(description);
                return point;
            } else {
                ENodeDataPointReference point = new ENodeDataPointReference(ownerModule, getAdditionalMappingAcceptanceRequirements());
                // The reference uses serverTagName, the tree-generated tag, not the current TAG
                // column.
                point.setServerTagName(serverTagName);
                point.setRequiredDataType(generatedDataType);
                point.setRequiredExchangeType(generatedExchangeType);
                point.setServerDataType(getGeneratedDataType().toString());
                return point;
            }
        } else {
            throw new RuntimeException("Incomplete row cannot generate point");
        }
    }

    private Function<ENodeDataPoint, Boolean> getAdditionalMappingAcceptanceRequirements() {
        // no additional requirement: every point is accepted
        return t -> true;
    }

    /**
     * Check if the current values for each columns.
     * For a valid column: requires a not null value
     * @return true if all case are complete
     */
    public boolean isComplete() {
        boolean isComplete = true;
        for (EnumTableColumns61850 column : map.keySet()) {
            // All columns are evaluated; no short-circuit, so every column's check runs.
            isComplete &= column.isComplete(this);
        }
        return isComplete;
    }

    /**
     * Save the map and few other attributes in a xml element
     * @param document
     * @param element
     * @param eNodeModuleConfigurer
     * @return
     */
    public Element saveToXMLElement(Document document, Element element, IENodeModuleConfigurer eNodeModuleConfigurer) {
        EnumMap<EnumTableColumns61850, Object> mapTemp = new EnumMap<>(map); // copy so that columns can be removed without touching the row

        // remove mapOffset for client
        if(tableAttributes.isClient())
        {
            // Clients never persist MAP_OFFSET; loading restores it as "0".
            mapTemp.remove(EnumTableColumns61850.MAP_OFFSET);
        }

        // map
        for (Map.Entry<EnumTableColumns61850, Object> entry : mapTemp.entrySet()) {
            // A disabled offset is saved as "255", whatever value the column holds; loading maps
            // "255" back to disabled with value "0".
            entry.getKey().saveInto(element, entry.getKey().toString().equals("MAP_OFFSET")? getEnableMapOffset()?entry.getValue():"255" : entry.getValue());
        }
        // other attributes; a type not known yet (null) is left out, as in older files
        if (associatedPointDataType != null)
            element.setAttribute("associatedPointDataType", associatedPointDataType.name());
        if (associatedPointtExchangeType != null)
            element.setAttribute("associatedPointtExchangeType", associatedPointtExchangeType.name());
        // Associated point
        if (associatedPoint != null) {
            element.appendChild(eNodeModuleConfigurer.saveDataPoint(associatedPoint, document, document.createElement("associatedPoint")));
        }

        return element;
    }

    /**
     * Load the map and few other attributes from a xml element
     * @param element
     * @param ownerModule
     * @param eNodeModuleConfigurer
     */
    public void loadFromXMLElement(Element element, IENodeModule ownerModule, IENodeModuleConfigurer eNodeModuleConfigurer, boolean isMutipleMapping) {
        // Associated point
        Element eAssociatedPoint = XMLHelper.getChildElementByTagName(element, "associatedPoint");
        AENodeDataPoint associatedPointLoad = null;
        if (eAssociatedPoint != null) {
            associatedPointLoad = eNodeModuleConfigurer.loadDataPointSkeleton(eAssociatedPoint, ownerModule);
        }

        // The point is set before the columns so that put() validates values and pushes tag and
        // description into it.
        this.setAssociatedPoint(associatedPointLoad, isMutipleMapping);

        // row
        for (EnumTableColumns61850 tableColumn : EnumTableColumns61850.values) {
            if(tableAttributes.isClient()) // client
            {
                // Client rows ignore any stored offset and reset it to "0".
                put(tableColumn, tableColumn.toString().equals("MAP_OFFSET")? "0":tableColumn.loadFrom(element), ACCEPT);
            }
            else if(tableAttributes.isServer()) // server
            {
                if(tableColumn.toString().equals("MAP_OFFSET"))
                {
                    // A missing MAP_OFFSET attribute loads as "", which MapOffsetloadFromXML
                    // treats like "255".
                    MapOffsetloadFromXML((String) tableColumn.loadFrom(element));
                }
                else
                    put(tableColumn, tableColumn.loadFrom(element), ACCEPT);
            }
        }

        String str_temp = null;

        // associatedPointDataType and associatedPointtExchangeType
        str_temp = element.getAttribute("associatedPointDataType");
        // getAttribute returns "" for a missing attribute, so older files keep the values set from
        // the point.
        if (str_temp != null && str_temp.length() != 0) {
            associatedPointDataType   = ENodeDataPointDataType.valueOf(str_temp);
        }
        str_temp = null;
        str_temp = element.getAttribute("associatedPointtExchangeType");
        if (str_temp != null && str_temp.length() != 0) {
            associatedPointtExchangeType = ENodeDataPointExchangeType.valueOf(str_temp);
        }
    }

    /**
     * Set the MapOffset value for old configuration which don't have MapOffset
     */
    public void MapOffsetloadFromXML(String value)
    {
        switch (value) {
            // Example: "" or "255" gives disabled with "0"; "3" gives enabled with "3".
            case "":
            case "255":
                // If value is empty or "255" disable the map offset and put "0"
                setEnableMapOffset("255");
                put(EnumTableColumns61850.MAP_OFFSET, "0", ACCEPT);
                break;
            default:
                // For all other values enable the map offset and put the value
                setEnableMapOffset(value);
                put(EnumTableColumns61850.MAP_OFFSET, value, ACCEPT);
                break;
        }
    }

    /**
     * Specific Map methods
     */
    public Object get(EnumTableColumns61850 key) {
        return map.get(key);
    }

    public void putAll(Map<? extends EnumTableColumns61850, ? extends Object> m, Supplier<Boolean> acceptanceIfDataPointChanges) {
        for (Map.Entry<? extends EnumTableColumns61850, ? extends Object> entry :  m.entrySet()) {
            put(entry.getKey(), entry.getValue(), acceptanceIfDataPointChanges);
        }
    }

    public Object put(EnumTableColumns61850 key, Object value, Supplier<Boolean> acceptanceIfDataPointChanges) {
        // Validation applies only while a point is associated; an invalid value is logged and the
        // old one kept.
        if (associatedPoint != null && !key.isValidValue(value, this)) {
            System.out.println("Invalid value for "+key+" = " + value);
            return map.get(key);
        }
        // The new value is stored first so the generated types read below already include it.
        Object oldValue = map.put(key, value);
        boolean allowChange = true;
        if (associatedPoint != null) {
            ENodeDataPointDataType generatedDataType = getGeneratedDataType();
            ENodeDataPointExchangeType generatedExchangeType = getGeneratedExchangeType();
            if (!isCompatilePoint(associatedPoint)) {
                if (acceptanceIfDataPointChanges.get()) {
                    associatedPoint.removeAllMapping();
                    if (associatedPoint.isRealPoint())
                        associatedPoint.asRealPoint().changePointType(generatedExchangeType, generatedDataType);
                } else {
                    allowChange = false;
                }
            }
        }
        if (allowChange) {
            if (associatedPoint != null && associatedPoint.isRealPoint()) {
                ENodeDataPoint realPoint =  associatedPoint.asRealPoint(); // TODO add feature for referenced point
                switch (key) {
                    // The map takes back the tag as the point normalised it, while the event still
                    // reports the requested value.
                    case TAG:           realPoint.setTagName((String) value); map.put(key, realPoint.getTagName()); break;
                    case DESCRIPTION:   realPoint.setDescription((String) value); break;
                    default:            break;
                }
            }

            // fire change
            propertyChangeSupport.firePropertyChange(key.name(), oldValue, value);
        }
        else {
            // A rejected change restores the previous value and fires nothing.
            map.put(key, oldValue);
        }
        return oldValue;
    }

    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public String toString() {
        return "Row{" + "map=" + map + '}';
    }

    /*
     * Property change management: fires event for property *change*
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

}

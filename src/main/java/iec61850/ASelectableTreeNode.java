package iec61850;

import mivira.ENodeTableAttributes61850;
import mivira.ENodeTableRowInformation61850;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;

import iec61850.resources.ABundleLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class ASelectableTreeNode extends DefaultMutableTreeNode  {

    private final Element                   element ;
    private final ENodeTableAttributes61850 tableAttributes;
    private final String                    nodeType;
    private final String                    treeNodeTextPrefix;
    private final String                    nodeID;
    private       String                    nodeFC; // not final: may be changed via setNodeFC
    private final String                    bType;
    private final boolean                   isQuality;
    private final boolean                   isTimestamp;
    private final boolean                   isOper_SBO;
    private final boolean                   isOper_Cancel;
    private final boolean                   isOper_Oper;
    private       String                    reportControlIED = null;
    private       String                    cdc;

    private ENodeDataPointExchangeType      exchangeType;
    private ENodeDataPointDataType          dataType;
    private ENodeTableRowInformation61850   associatedRow;

    private String                          toString;
    private ASelectableTreeNode[]           originalPath;
    private String                          originalPathText;

    /**
     * ASelectableTreeNodes which are connected by an undirected (invisible) link to the current ASelectableTreeNode.
     * Each link is recorded on both nodes involved.
     */
    private final ArrayList<ASelectableTreeNode>    linkedTreeNodes = new ArrayList<>();

    private static final Map<String, ENodeDataPointDataType>    mapDataTypes            = new HashMap<>();
    private static final Map<String, List<String> >             mapAppliesQ;
    private static final Map<String, List<String> >             mapAppliesT;

    // Compound operates like Oper .. addCause etc are combined into a single tag.  This is the name of that tag
    private static final String                                 CombineOperatesIntoNodeID = "Oper";


	private static final String BTYPE_QUALITY = "Quality";
    private static final String BTYPE_TIMESTAMP = "Timestamp";

	static {
        mapDataTypes.put("BOOLEAN",  ENodeDataPointDataType.SINGLE_BIT);
        mapDataTypes.put("Dbpos",    ENodeDataPointDataType.DOUBLE_BIT);

        mapDataTypes.put("INT8",     ENodeDataPointDataType.SIGNED_8);
        mapDataTypes.put("INT16",    ENodeDataPointDataType.SIGNED_16);
        mapDataTypes.put("INT32",    ENodeDataPointDataType.SIGNED_32);
        mapDataTypes.put("INT8U",    ENodeDataPointDataType.UNSIGNED_8);
        mapDataTypes.put("INT16U",   ENodeDataPointDataType.UNSIGNED_16);
        mapDataTypes.put("INT32U",   ENodeDataPointDataType.UNSIGNED_32);
        
        mapDataTypes.put("FLOAT32",  ENodeDataPointDataType.FLOAT_32);
        // Enum values are carried as UNSIGNED_8. BType names not in this map give a null data
        // type, so such nodes are neither mappable nor kept as leaves in the first cull.
        mapDataTypes.put("Enum",     ENodeDataPointDataType.UNSIGNED_8);
        mapDataTypes.put("INT64",    ENodeDataPointDataType.SIGNED_64);


        // Quality/timestamp is linked to the associated value attributes per CDC
        // (q = stVal)   Client (OPC) must pull both points as one.
        mapAppliesQ = new HashMap<>();
        mapAppliesQ.put("SPS",  Arrays.asList("stVal"));
        mapAppliesQ.put("DPS",  Arrays.asList("stVal"));
        mapAppliesQ.put("INS",  Arrays.asList("stVal"));
        mapAppliesQ.put("ENS",  Arrays.asList("stVal"));
        mapAppliesQ.put("ACT",  Arrays.asList("general","phsA","phsB","phsC","neut"));
        mapAppliesQ.put("ACD",  Arrays.asList("general","dirGeneral","phsA","phsB","phsC","neut", "dirPhsA","dirPhsB","dirPhsC","dirNeut"));
        mapAppliesQ.put("BCR",  Arrays.asList("actVal", "frVal"));
        mapAppliesQ.put("HST",  Arrays.asList("hstCnt"));
        mapAppliesQ.put("VSS",  Arrays.asList("stVal"));
        mapAppliesQ.put("MV",   Arrays.asList("instMag","mag","range"));
        mapAppliesQ.put("CMV",  Arrays.asList("instCVal","cVal","range"));
        mapAppliesQ.put("SAV",  Arrays.asList("instMag"));
        mapAppliesQ.put("HMV",  Arrays.asList("har"));
        mapAppliesQ.put("HWYE", Arrays.asList("phsAHar","phsBHar","phsCHar","neutHar","netHar","resHar"));
        mapAppliesQ.put("HDEL", Arrays.asList("phsABHar","phsBCHar","phsCAHar"));
        mapAppliesQ.put("SPC",  Arrays.asList("stVal"));
        mapAppliesQ.put("DPC",  Arrays.asList("stVal"));
        mapAppliesQ.put("INC",  Arrays.asList("stVal"));
        mapAppliesQ.put("ENC",  Arrays.asList("stVal"));
        mapAppliesQ.put("BSC",  Arrays.asList("valWTr"));
        mapAppliesQ.put("ISC",  Arrays.asList("valWTr"));
        mapAppliesQ.put("APC",  Arrays.asList("mxVal"));
        mapAppliesQ.put("BAC",  Arrays.asList("mxVal"));


        // The T map starts as a copy of the Q map, so every CDC without an override links t to the
        // same attributes as q. The puts below replace whole lists, for example MV: q links
        // instMag, mag and range, while t links only mag and range. BEC exists only for t.
        mapAppliesT = new HashMap<>(mapAppliesQ);
        // Overrides for t's below
        mapAppliesT.put("BEC",  Arrays.asList("cnt"));
        mapAppliesT.put("BCR",  Arrays.asList("actVal"));
        mapAppliesT.put("MV",   Arrays.asList("mag","range"));
        mapAppliesT.put("CMV",  Arrays.asList("cVal","range"));

	}

    /**
     * Constructor for the ASelectableTreeNode class
     * @param element   The element created from the XML browsing, or null
     * @param tableAttributes   The data collection for all entries in the mapping table
     */
    public ASelectableTreeNode(Element element, ENodeTableAttributes61850 tableAttributes) {
        this.tableAttributes = tableAttributes;
        this.element = element;

        ElementValueExtraction elementValueExtraction = new ElementValueExtraction(element);
        nodeType            = elementValueExtraction.nodeType;
        bType               = elementValueExtraction.bType;
        nodeID              = elementValueExtraction.nodeID;
        nodeFC              = elementValueExtraction.nodeFC;
        treeNodeTextPrefix  = elementValueExtraction.treeNodeTextPrefix;

		// nodeID is never null here because the extraction defaults it to "". A node is quality
		// only when both the bType and the name match, so an attribute named q of some other bType
		// is not treated as quality.
		isQuality           = BTYPE_QUALITY.equals(bType)       && nodeID.equals("q");
		isTimestamp         = BTYPE_TIMESTAMP.equals(bType)     && nodeID.equals("t");

        // A null element gives false at once, before getAttribute is called. This is the case for
        // the temporary root built in getPathTextTreeNode.
        isOper_SBO          = (element == null) ? false : "CO".equals(element.getAttribute("fc")) && (nodeID.equals("SBO") || nodeID.equals("SBOw"));
        isOper_Oper         = (element == null) ? false : "CO".equals(element.getAttribute("fc")) && (nodeID.equals("Oper"));
        isOper_Cancel       = (element == null) ? false : "CO".equals(element.getAttribute("fc")) && (nodeID.equals("Cancel"));

        dataType            = mapDataTypes.get(bType);

        reportControlIED    = elementValueExtraction.reportControlIED;
    }
    
    /**
     * Nodes do not get final information as they are created.  This method must be manually performed on each node after
     * the tree is completely built.
     * This routine calculates information that does not exist in this node's locality; it needed information from the
     * entire tree, to find peers reachable by undirected links, or it simply caches information that will not change once
     * the tree is completed.  Therefore, this routine must be called once for each node by a process that sees the complete
     * tree in all direction; this can only be done when the tree is complete.
     */
    public void treeGenerationCompleted() {
        // Only hidden attributes create links, and each link is added to both ends, so a node that
        // is not hidden can still gain links when a hidden peer is processed. If a node's own
        // calcExchangeType runs before its peers have linked to it, hasLinks may still be false
        // for that node.
        if (isHiddenAttribute())
            calcLinks();
        calcExchangeType();  // Uses ancestors/hidden/links.  Should be done after hidden and links are evaluated.
        TreeNode[] path = getPath();
        // Keeps the branch as it stood once the tree was complete, so getOriginalParent,
        // generateControlBlockName and getPathSaveString still work after the node is moved or
        // culled; the typed copy spares a cast per element.
        originalPath = Arrays.copyOf(path, path.length, ASelectableTreeNode[].class);
        // Must come after originalPath is set: getPathSaveString returns "" while originalPath is
        // null.
        originalPathText = getPathSaveString();
    }
    
    /**
     * Determines whether this node should be available for mapping.
     * @return true for all normal tags.  false if not a data point that can be mapped.
     */
    public boolean isMappable() {
        return (getDataType() != null) && !isHiddenAttribute();
    }

    /**
     * HiddenAttributes are just like Compound Operates.  They're not really data, they point to data in a different section.
     *  
     * @return true if this node's data will be accessed via a different node.  See ASelectableTreeNode.getLinks()
     */
    public boolean isHiddenAttribute() {
        ASelectableTreeNode ancestorDA = getAncestorDA();
        if (ancestorDA == null)
            return false;
		// Under Cancel or SBO/SBOw only ctlVal (or a node named SBO) is hidden. It points to the
		// matching member under the sibling Oper, so any q or t below these is not hidden.
		if ((ancestorDA.isOper_Cancel() || ancestorDA.isOper_SBO()))
			return isCtlVal();
		return isQuality_q() || isTimestamp_t(); // attributes below data beginning with q or t not displayed
    }
    
    /**
     * Decides whether this node is kept when the tree is first culled.
     * @return true if the node is kept, false if it is removed
     */
    public boolean shouldSurviveFirstCull() {
    	if (isLeaf()) {
            if  (isHiddenAttribute())
                return true;  // already determined that it links to a survivor.

            if  (ancestorHasFcControl()) {
            		// Under a CO attribute only ctlVal/SBO leaves survive. This drops control
            		// bookkeeping attributes such as stSeld.
            		return isCtlVal();
            }
            
            if (nodeType.equals("ReportControl"))
            		return true;
            
            return getDataType() != null;
    	}
    	
    	return true;
    }
    
    /**
     * Checks whether this ASelectableTreeNode object or any ancestor in tree has FCDA attribute as "CO"
     * Used to pick only members of DataObject as data mapping, and filter out data attributes like stSeld
     * @return true if any member of tree is CO function constraint, false if None in tree is CO function constraint
     */
    private boolean ancestorHasFcControl() {
    	for (TreeNode xTreeNode: this.getPath()) {
    		ASelectableTreeNode treeNode = (ASelectableTreeNode) xTreeNode;
    		if (treeNode.isFCControl()) return true;
    	}
    	return false;
    }
    
    /**
     * @return true if the node's DataAttribute ancestor is FCDA "CO" ; otherwise, false
     */
    public boolean isFCControl() {
        ASelectableTreeNode ancestorDA = getAncestorDA();
        // ancestorDA has type DA, so its element is never null here. The fc attribute is read from
        // the DOM each time and is not cached.
        return ((ancestorDA != null) && ancestorDA.element.getAttribute("fc").equals("CO"));
    }
    
    /**
     * DataAttribute is found for this node which is functionally constrained "CO" (control function)
     * @return true if node is one of type CO Oper.ctlVal or CO SBO.ctlVal, false otherwise, including non-CO
     */
    public boolean isCtlVal() {
    	// The name "SBO" is accepted as well as "ctlVal" so that an SBO leaf counts as the control
    	// value. calcLinks maps it to Oper.ctlVal.
    	return isFCControl() && (nodeID.equals("ctlVal") || nodeID.equals("SBO"));
	}
    
    /**
     * The Data Exchange Type tells how the map behaves during Start-Up, and the protocol by which it is is read or written.
     * @return The Exchange Type, which is used to build the Map Entry when this node is mapped.
     *         null for non-leaves and nodes without a bType.
     */
    public ENodeDataPointExchangeType getExchangeType() {
    	return exchangeType;
    }
    
    /**
     * The Data Type for the data point.
     * @return The Data Type, which is used to build the Map Entry when this node is mapped
     */
    public ENodeDataPointDataType getDataType() {
    	return dataType;
    }
    
    /**
     * @return The row information that this node yields, when it is part of the 61850 data collection.
     *         null if no row information is currently assigned.
     */
    public ENodeTableRowInformation61850 getAssociatedRow() {
        return associatedRow;
    }
    
    /**
     * @return The attributes associated with the table into which this node feeds.
     */
    public ENodeTableAttributes61850 getTableAttributes() {
        return tableAttributes;
    }

    /**
     * Creates and assigns an associatedRow to this node.  A data point may subsequently assign this row to itself
     */
    public void generateAssociatedRow() {
        associatedRow = new ENodeTableRowInformation61850(tableAttributes, this);
    }

    /**
     * @return true if this ASelectableTreeNode is used as the source for a Point.  Normally, this node is a selected leaf.  This means that the
     *         associatedRow points to a DataPoint in the DataPoint list of the TableController (table) into which this node's row is published.
     */
    public boolean hasDataPoint() {
        return (associatedRow != null) && (associatedRow.getAssociatedPoint() != null);
    }
    
    /**
     * @return The tree path for this node.
     */
    public TreePath getTreePath() {
        return new TreePath(getPath());
    }
    
    /**
     * @return the branch over which this node was found when the tree was completed.  null until
     *         treeGenerationCompleted() has been called.
     */
    public ASelectableTreeNode[] getOriginalPath() {
        return originalPath;
    }
    
    /**
     * @return the text which should be displayed as the Tree Node's text
     */
    public String getText() {
        String text = treeNodeTextPrefix + nodeID;
        text += getDataType()  == null ? "" : "     " + getDataType();
        text += linkedTreeNodes.isEmpty() ? "" : "     " + linkedTreeNodes.toString();
        return text;
    }
    
    /**
     *  Creates any links whose links are invisible and undirected.  A CompoundOperate sequence (Cancel|SBO) are a CompoundOperate structure
     */
    private void calcLinks() {
		// q/t links go to the value siblings that the parent's CDC lists. getParent().getCdc()
		// requires setCdc to have been called on the parent, and a CDC missing from the map only
		// logs a message.
		if ((isQuality_q() || isTimestamp_t())) {
			Map<String, List<String> > mapApplies = isQuality_q() ? mapAppliesQ : mapAppliesT;

			String				cdc		 = getParent().getCdc();
			List<String>	valueSiblings = mapApplies.get(cdc);
			if	(valueSiblings != null) {
				Enumeration siblings = getParent().children();
			    while (siblings.hasMoreElements()) {
			        ASelectableTreeNode sibling = (ASelectableTreeNode)siblings.nextElement();
			        String              name    = sibling.nodeID;

					if	(valueSiblings.contains(name)) {
						linkedTreeNodes.add(sibling);
						sibling.linkedTreeNodes.add(this);
					}
				}
		    } else
				System.out.println("Unknown cdc: " + cdc);
		}
		
		else {
			ASelectableTreeNode ancestorDA = getAncestorDA();
	        if ((ancestorDA != null) && (ancestorDA.isOper_SBO() || ancestorDA.isOper_Cancel())) {
	        	
	        	// Compound operates link to the Oper branch that is a sibling of the SBO/Cancel
	        	// DA. A node named SBO maps to Oper.ctlVal, and any other name maps to the child
	        	// with the same name.
	        	ASelectableTreeNode treeNodeOper = ancestorDA.getParent().getChildWithNodeID(CombineOperatesIntoNodeID);
	        	
				if (treeNodeOper != null) {
					String              childNodeID = nodeID.equals("SBO") ? "ctlVal" : nodeID;
	        		ASelectableTreeNode valueSibling = treeNodeOper.getChildWithNodeID(childNodeID);
	                if (valueSibling != null) {
	                    linkedTreeNodes.add(valueSibling);
	                    valueSibling.linkedTreeNodes.add(this);

	                    // Name the node after its CompoundOperate attribute, followed by its own nodeID if it is below it
	                    String toStringValSeaparator 	= (ancestorDA != this) ? " / " + nodeID : "";
	                    // For example SBOw with ctlVal below it is shown as "SBOw / ctlVal". When
	                    // the DA is itself the linked node, only its own nodeID is shown.
	                    toString = ancestorDA.nodeID + toStringValSeaparator;
	                }
	            }
	        }
		}
    }

    /**
     * @return The direct child with the given nodeID, or null if there is none
     */
    public ASelectableTreeNode getChildWithNodeID(String nodeID) {
        Enumeration children = children();
        while (children.hasMoreElements()) {
            ASelectableTreeNode child = (ASelectableTreeNode)children.nextElement();
            if (nodeID.equals(child.nodeID)) {
                return child;
            }
        }
        return null;
    }

    /**
     *
     * @return  The complete list of links: this node's own links plus the leaf links of its DataAttribute ancestor.
     */
    public ArrayList<ASelectableTreeNode> getLinks() {
        ArrayList<ASelectableTreeNode> allLinks = new ArrayList<>();
        allLinks.addAll(linkedTreeNodes);

        ASelectableTreeNode ancestorDA  = getAncestorDA();
        // A node below a DA inherits the DA's leaf links, so hasLinks is true for descendants of a
        // linked DA. Non-leaf links are left out.
        if ((ancestorDA != null) && (ancestorDA != this)) {
            for (ASelectableTreeNode link : ancestorDA.linkedTreeNodes)
                if (link.isLeaf()) {
                    allLinks.add(link);
                }
        }
        return allLinks;
    }

    /**
     *
     * @return  true if any links exist for this branch, false otherwise
     */
    private boolean hasLinks() {
        return !getLinks().isEmpty();
    }

    /**
     *
     * @return  true if the attribute (the DataPoint of record) is a Quality (q)
     */
    private boolean isQuality_q() {
        return isQuality;
    }

    /**
     *
     * @return  true if the attribute (the DataPoint of record) is a Timestamp (t)
     */
    private boolean isTimestamp_t() {
        return isTimestamp;
    }

    /**
     *
     * @return  true if the attribute (the DataPoint of record) is AN SBO[w] element
     */
    private boolean isOper_SBO() {
        return isOper_SBO;
    }

    /**
     *
     * @return  true if the attribute (the DataPoint of record) is an Oper element
     */
    private boolean isOper_Oper() {
        return isOper_Oper;
    }

    /**
     *
     * @return  true if the attribute (the DataPoint of record) is a Cancel element
     */
    private boolean isOper_Cancel() {
        return isOper_Cancel;
    }

    /**
     * Pre-calculates the exchangeType for this ASelectableTreeNode.  Only leaves with a bType get one;
     * all other nodes get null.
     */
    private void calcExchangeType() {
        if ((isLeaf() && bType != null)) {
            ENodeDataPointExchangeType exchangeType;
            // With GOOSE server tables every node is DATA. Otherwise a ctlVal with links, meaning
            // one paired with SBO or Cancel, is multi-stage, and one without links is
            // single-stage.
            if (isCtlVal() && !tableAttributes.isServerGoose()) {
                exchangeType = (hasLinks())
                		? ENodeDataPointExchangeType.COMMAND_MULTI_STAGE
                        : ENodeDataPointExchangeType.COMMAND_SINGLE_STAGE;
            } else {
                exchangeType = ENodeDataPointExchangeType.DATA;
            }
            this.exchangeType = exchangeType;
        } else {
            this.exchangeType = null;
        }
    }

    /**
     *
     * @return The TreeNode path from which should be built a Multi-Segment Addressing Path.  Nodes without an element are ignored.
     */
    public String generateTagName() {
        StringBuilder sb = new StringBuilder();
        for (TreeNode xTreeNode : getPath()) {
			ASelectableTreeNode treeNode = (ASelectableTreeNode)xTreeNode;
            if (treeNode.element != null) {
                sb.append(treeNode.nodeID);
                sb.append("$");
            }
        }
        // Drop the trailing separator
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '$'))
            return sb.substring(0, sb.length() - 1);

        return sb.toString();
    }

    /**
     *
     * @return The name of the control block, suffixed by "/" and the function constraint abbreviation.
     */
    public String generateControlBlockName(String fc) {
        StringBuilder   sb                  = new StringBuilder();
        boolean         bIncludeInString    = false;   // Path is longer than name, prior to LDevice branch
        boolean         bReachedDO          = false;
        
        // Starting at 1 ignores the first element for the root/ied.
        
        for (int i = 1; i < originalPath.length; i++) {
			ASelectableTreeNode treeNode = originalPath[i];
            bIncludeInString = bIncludeInString || treeNode.getNodeType().equals("LDevice");
            if (bIncludeInString) {
                bReachedDO = bReachedDO   || treeNode.getOriginalParent().getNodeType().equals("DO");
                sb.append(treeNode.nodeID);
                sb.append(bReachedDO ? '.' : '$');
            }
        }
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '.'))
            sb.deleteCharAt(sb.length() - 1);

        sb.append("/");
        sb.append(fc);   // Append the FC constraint abbreviation
        return sb.toString();

    }

    public String getPathSaveString() {

        StringBuilder   sb          = new StringBuilder();
		if (getOriginalPath() == null)
			return "";

        for (ASelectableTreeNode treeNode : getOriginalPath()) {
            if (treeNode.element != null) {
                sb.append(treeNode.getNodeType());
                sb.append("/");
                sb.append(treeNode.nodeID);
                sb.append("$");
            }
        }
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '$'))
            return sb.substring(0, sb.length() - 1);
    
        return sb.toString();

    }


    private Collection<ASelectableTreeNode> getChildrenCollection() {
    	// children is null until the first child is added
    	if (children == null)
    		return new ArrayList<>();

    	return children;
	}

    public ASelectableTreeNode getOriginalParent() {
        // originalPath ends with this node, so length - 2 is the parent. A root, or a node not yet
        // completed, returns null.
        return (originalPath == null || originalPath.length <= 1) ? null : originalPath[originalPath.length - 2];
	}

    public String getOriginalPathText() {
        ASelectableTreeNode originalParent = getOriginalParent();
        // Recursion runs through the original parents, so the result does not depend on where the
        // node sits now.
        return ((originalParent == null) ? "" :  originalParent.getOriginalPathText() + "$") + getNodeID();
    }

	public IEC61850FunctionType getFunctionType(AENodeDataPoint associatedPoint) {
		IEC61850FunctionType functionType;
    	if (isQuality_q())
			functionType = IEC61850FunctionType.QUALITY;
		else if (isTimestamp_t())
			functionType = IEC61850FunctionType.TIMESTAMP;
		else if (getOriginalParent().isOper_Cancel())
			functionType = IEC61850FunctionType.CANCEL;
		else if (getOriginalParent().isOper_SBO() || isOper_SBO())
			functionType = IEC61850FunctionType.SELECT;
		else {
			// The function type follows the point, not this node's exchange type. When they
			// disagree, nothing else happens.
			functionType = associatedPoint.isData() ? IEC61850FunctionType.DATA : IEC61850FunctionType.OPERATE;
			if (associatedPoint.isData() != getExchangeType().isData()) {
			}
		}
		return functionType;
	}

	@Override
    public ASelectableTreeNode getParent() {
        return (ASelectableTreeNode)super.getParent();
    }

    @Override
    public ASelectableTreeNode getChildAt(int index) {
        return (ASelectableTreeNode)super.getChildAt(index);
    }
    
    @Override
    public String toString() {
    	if (toString == null)
    		return "{" + generateTagName() + "}";
    	
    	return toString;
    }

    public String getCdc() {
        return cdc;
    }

    public void setCdc(String cdc) {
        this.cdc = cdc;
    }

    public String getNodeFC() {
        return nodeFC;
    }

    public void setNodeFC(String nodeFC) {
        this.nodeFC = nodeFC;
    }

    public ASelectableTreeNode getAncestorLN() {
        // The search starts at this node, so an LN returns itself. The same holds for
        // getAncestorDA.
        for (ASelectableTreeNode ancestor = this; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor.isLN())
                return ancestor;
        }
        return null;
    }
    
    public ASelectableTreeNode getAncestorDA() {
        for (ASelectableTreeNode ancestor = this; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor.isDA())
                return ancestor;
        }
        return null;
    }

    public boolean isLN() {
        return nodeType.equals("LN") || nodeType.equals("LN0");
    }

    public boolean isDA() {
        return nodeType.equals("DA");
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeType() {
        return nodeType;
    }

    public Element getElement() {
        return element;
    }
    
    /**
     * 
     * @return the IED name taken from a ReportControl element, "Disable" if it has none, or null
     */
    public String getReportControlIED() {
    	return reportControlIED;
    }

    public void setReportControlIED(String reportControlIED) {
    	this.reportControlIED = reportControlIED;
	}

    public ASelectableTreeNode descendTree(String[] nodeIDs) {
        ASelectableTreeNode treeNode = this;
        // Stops at the first missing child and returns null.
        for (int i = 0; treeNode != null && i < nodeIDs.length; i++)
            treeNode = treeNode.getChildWithNodeID(nodeIDs[i]);
        return treeNode;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the element, and equals uses identity. Two equal nodes
        // therefore always hash the same, and the temporary root with a null element still hashes.
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.element);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    public static ASelectableTreeNode getPathTextTreeNode(ArrayList<ASelectableTreeNode> rootNodeList, String pathText) {
        ASelectableTreeNode treeNode = null;
        for (int index = 0; treeNode == null && index < rootNodeList.size(); index++)
            treeNode = getPathTextTreeNode(rootNodeList.get(index), pathText);
        return treeNode;
    }

    public static ASelectableTreeNode getPathTextTreeNode(ASelectableTreeNode rootNode, String pathText) {
        // pathText uses the getPathSaveString format, "type/id$type/id". Each segment needs a "/",
        // otherwise index 1 throws. An empty text returns the temporary root.
        String[]                splitArray      = pathText.isEmpty() ? new String[0] : pathText.split("\\$");
        int                     splitIndex      = 0;
        ASelectableTreeNode     previousParent  = rootNode.getParent();
        // A temporary root with no element is placed above rootNode so that the first segment can
        // match rootNode itself. Adding the node detaches it from its parent, so it is re-attached
        // after the search; it goes back as the last child, which may not be its old index.
        ASelectableTreeNode     treeNode        = new ASelectableTreeNode(null, rootNode.getTableAttributes());
	        treeNode.add(rootNode);
        while (treeNode != null && splitIndex < splitArray.length) {
            String[]                nodenameSlashID = splitArray[splitIndex].split("/");
            String                  nodeName        = nodenameSlashID[0];
            String                  nodeID          = nodenameSlashID[1];
            ASelectableTreeNode     matchingChild   = null;
            for (ASelectableTreeNode child : treeNode.getChildrenCollection()) {
                if (nodeName.equals(child.nodeType) && nodeID.equals(child.nodeID)) {
                    matchingChild = child;
                    break;
                }
            }
            treeNode = matchingChild;
            splitIndex += 1;
        }
        rootNode.removeFromParent();
	    if (previousParent != null)
		    previousParent.add(rootNode);
        return treeNode;
    }
    
    // Contains the null-safe extraction of attributes for an element, for different nodeTypes, for which one of these
    // attributes must be found; treeNodeTextPrefix is found.
    private static class ElementValueExtraction {
        private String treeNodeTextPrefix = "";
        private String nodeID = "";
        private String nodeFC = "";
        private String bType = null;
        private String nodeType = "";
		private String reportControlIED = null;

        public ElementValueExtraction(Element element) {
            ResourceBundle bundleIEC61850 = ABundleLocator.getResourceBundle();
            // The element may be null; the defaults are kept then
            if (element != null) {
                nodeType = element.getNodeName();
                switch (nodeType) {
                    case "IED":
                        treeNodeTextPrefix = bundleIEC61850.getString("treePrefixIED");
                        nodeID = element.getAttribute("name");
                        break;
                    case "LDevice":
                        treeNodeTextPrefix = bundleIEC61850.getString("treePrefixLD");
                        nodeID = element.getAttribute("inst");
                        break;
                    case "LN":
                    case "LN0":
                        treeNodeTextPrefix = bundleIEC61850.getString("treePrefixLN");
                        nodeID = element.getAttribute("prefix")
                                + element.getAttribute("lnClass")
                                + element.getAttribute("inst");
                        break;
                    case "ReportControl": {
						treeNodeTextPrefix = bundleIEC61850.getString("treePrefixReportControl");
						nodeID = element.getAttribute("rptID");
						// RptEnabled and its ClientLN are found by name. With RptEnabled but no
						// ClientLN the IED is "Disable"; without RptEnabled reportControlIED stays
						// null.
						Element RptEnabled = (Element) element.getElementsByTagName("RptEnabled").item(0);
						if (RptEnabled != null)
							if (RptEnabled.getElementsByTagName("ClientLN").item(0) != null)
								reportControlIED = ((Element) RptEnabled.getElementsByTagName("ClientLN").item(0)).getAttribute("iedName");
							else
								reportControlIED = "Disable";
						break;
					}
					case "DA":
                    case "BDA":
                        bType = element.getAttribute("bType");
                    // DA and BDA fall through on purpose: they read bType and then share the
                    // SDO/DO handling of fc and name. SDO and DO keep a null bType, so they never
                    // get a data type.
                    case "SDO":
                    case "DO":
                        treeNodeTextPrefix = nodeType + ": ";
                        nodeFC = element.getAttribute("fc");
                        nodeID = element.getAttribute("name");
                        break;
                    default:
                        treeNodeTextPrefix = nodeType;
                        nodeID = "";
                        nodeFC = "";
                }
            }
        }
    }
}

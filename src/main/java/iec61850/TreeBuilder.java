package iec61850;

import mivira.ENodeTableAttributes61850;

import enode.common.generic.XMLHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the tree of ASelectableTreeNodes for a single IED from an SCL configuration.
 **/
public class TreeBuilder {

    @SuppressWarnings("ConstantConditions")
    public static final boolean SKIP_FC_CO_ON_REMOTE_SERVER = false;

    /**
     * Last non-empty FC seen; assigned to following DA/BDA nodes that have no FC of their own
     **/
    private static String tempNodeFC;

    /**
     * An extra structure to return the results of the builder: the culled IED tree node, the Set of
     * removed tree nodes, and the gooseDataPoints if the table attributes indicated a Server Goose
     * */


    public static class TreeBuilderResult{
        private ASelectableTreeNode culledIedTreeNode;
        private final Set<ASelectableTreeNode> removedTreeNodeDAs = new HashSet<ASelectableTreeNode>();
        private Collection<String> gooseDataPoints;

        public ASelectableTreeNode getCulledIedTreeNode() {
            return culledIedTreeNode;
        }

        public Set<ASelectableTreeNode> getRemovedTreeNodes() {
            return removedTreeNodeDAs;
        }

        public Collection<String> getGooseDataPoints() {
            return gooseDataPoints;
        }
    }

    /**
     * The order matters. Goose points are collected before culling because removeInvalidTreeNodes
     * reads them. Every node is closed before culling. Rows are generated last, so only leaves
     * that survive the cull get one.
     */
    public static TreeBuilderResult buildCompleteLogicalDeviceTree(Element sclElement, Element iedElement, ENodeTableAttributes61850 tableAttributes){

        TreeBuilderResult treeResult = new TreeBuilderResult();
        ASelectableTreeNode IEDCompleteTreeNode = new ASelectableTreeNode(iedElement, tableAttributes);
        treeResult.culledIedTreeNode = IEDCompleteTreeNode;

        Element eDataTypeTemplates = XMLHelper.getChildElementByTagName(sclElement, "DataTypeTemplates");

        //If this is a server goose we need to get all the datapoints that the GSE is dependent upon here
        if(tableAttributes.isServerGoose()){
            // gooseDataPoints stays null unless this is a server goose; removeInvalidTreeNodes
            // reads it only under the same condition.
            treeResult.gooseDataPoints = calculateGooseDataPoints(iedElement);
        }

        buildCompleteTreeNodes(treeResult, IEDCompleteTreeNode, iedElement, eDataTypeTemplates, tableAttributes);
        treeGenerationCompleted(IEDCompleteTreeNode);
        removeInvalidTreeNodes(treeResult, IEDCompleteTreeNode, tableAttributes);
        generateAssociatedRows(IEDCompleteTreeNode);

        System.out.println("REMOVED TREE NODES: " + treeResult.removedTreeNodeDAs.size() + "  " + treeResult.removedTreeNodeDAs.toString());

        return treeResult;
    }

    /**
     * One key per FCDA, as ldInst$prefix+lnClass+lnInst$doName$daName/fc, with the LN named as
     * in the tree. The sample FCDA below gives "DPTC9$XSWI1$Pos$stVal/ST". Absent attributes
     * become empty strings in the key, and the set drops duplicates.
     */
    private static Collection<String> calculateGooseDataPoints(Element iedElement){

        Collection<String> gooseDataPoints = new HashSet<String>();

        NodeList nlGooseControlBlocks = iedElement.getElementsByTagName("GSEControl");
        for (int indexGCB = 0; indexGCB < nlGooseControlBlocks.getLength(); indexGCB++) {
            Element eGooseControlBlock = (Element) nlGooseControlBlocks.item(indexGCB);
            String strDataSetName = eGooseControlBlock.getAttribute("datSet");

            //<DataSet desc="" name="LLN0$goose1">
            // <FCDA daName="stVal" doName="Pos" fc="ST" ldInst="DPTC9" lnClass="XSWI" lnInst="1" lnInstGeneratedNotFromSCL="false" prefix=""/>

            NodeList nlDataSets = iedElement.getElementsByTagName("DataSet");
            // DataSets are matched by name only, across the whole IED. Several control blocks
            // sharing one dataset add the same keys again, which the set absorbs.
            for (int indexDataSet = 0; indexDataSet < nlDataSets.getLength(); indexDataSet++) {
                Element eDataSet = (Element) nlDataSets.item(indexDataSet);
                String strDataSetAttribute = eDataSet.getAttribute("name");
                if(strDataSetAttribute.equals(strDataSetName)){
                    for(Element eFCDA: XMLHelper.getElementChildrenWithTagName(eDataSet, "FCDA")){
                        String strLD = eFCDA.getAttribute("ldInst");
                        String strLN = eFCDA.getAttribute("prefix") + eFCDA.getAttribute("lnClass") + eFCDA.getAttribute("lnInst");
                        String strDOName = eFCDA.getAttribute("doName");
                        String strDAName = eFCDA.getAttribute("daName");
                        String strFC = eFCDA.getAttribute("fc");
                        String strControlBlockName = strLD + "$" + strLN + "$" + strDOName + "$" + strDAName + "/" + strFC;
                        gooseDataPoints.add(strControlBlockName);
                    }
                }
            }
        }

        return gooseDataPoints;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isGooseDataPoint(ASelectableTreeNode treeNode, Collection<String> goosePoints){
        //We have a GSE - if we are not a leaf, return TRUE so we dont get culled from removal in further steps
        if(treeNode.isLeaf()){
            if(treeNode.getAncestorDA() == null){
                return false; // a leaf without a DA, such as a ReportControl, is no GOOSE data point
            }
            ASelectableTreeNode[] originalPath = treeNode.getOriginalPath();
            ASelectableTreeNode[] lnPath = treeNode.getAncestorLN().getOriginalPath();

            String fc = treeNode.getAncestorDA().getElement().getAttribute("fc");

            // Starting at lnPath.length skips the LN and its ancestors, whose names are not part
            // of a key.
            for(int pathIndex = lnPath.length; pathIndex < originalPath.length; pathIndex++){
                if(goosePoints.contains(originalPath[pathIndex].generateControlBlockName(fc))){
                    return true;
                }
            }
            return false;

        }
        return true;//if not a leaf, and thus some children may be goose datapoints and thus
                                        //there is still a possibility of mappability for this TN if certain children were retained


    }
    private static void treeGenerationCompleted(ASelectableTreeNode rootTreeNode){
        //iterate through the entire tree first, 'closing' all the tree nodes
        for (Enumeration children = rootTreeNode.depthFirstEnumeration(); children.hasMoreElements(); ) {
            ASelectableTreeNode child = (ASelectableTreeNode) children.nextElement();
            child.treeGenerationCompleted();
        }
    }

    /**
     *Second stage of tree culling - remove everything that is not goose-data point & Mappable*
     * But hide some attribs even if they are mappable, such as the category attribute
     *
     * And if this is a serverGOOSE, cull anythign which is not one of the goose datapoints
     **/
    private static void removeInvalidTreeNodes(TreeBuilderResult treeResult, ASelectableTreeNode treeNode, ENodeTableAttributes61850 tableAttributes){
        // Removals are collected and applied after the loop, so the children enumeration is not
        // changed while it is being walked.
        ArrayList<ASelectableTreeNode> childrenToRemove = new ArrayList<ASelectableTreeNode>();

        for (Enumeration children = treeNode.children(); children.hasMoreElements(); ) {
            ASelectableTreeNode child = (ASelectableTreeNode) children.nextElement();


            if(!child.shouldSurviveFirstCull()){
                childrenToRemove.add(child);
                continue;
            }

            if(child.isHiddenAttribute()){
                childrenToRemove.add(child);
                continue;
            }

            // This goose check runs before recursion, so it only drops nodes that are already
            // leaves as built.
            if(tableAttributes.isServerGoose() && child.isLeaf() && !isGooseDataPoint(child, treeResult.gooseDataPoints)){
                childrenToRemove.add(child);
                continue;

            }

            
            // Children are culled first, so a parent whose children were all removed becomes a
            // leaf here. It is then dropped unless it is mappable or a ReportControl, which lets
            // the cull spread upward.
            removeInvalidTreeNodes(treeResult, child, tableAttributes);
            if(child.isLeaf()){

                if(!child.isMappable() && !child.getNodeType().equals("ReportControl")){
                    childrenToRemove.add(child);
                }
            }
        }
        //now remove all the tree nodes requested to be removed from the iec61850 Tree
        for (ASelectableTreeNode childToRemove : childrenToRemove) {
            treeNode.remove(childToRemove);
            // Only removed DA nodes are recorded. Descendants removed together with a culled
            // parent are not recorded one by one.
            if(childToRemove.isDA()){
                treeResult.removedTreeNodeDAs.add(childToRemove);
            }
        }
    }

    /**
     * Used like the treeGenerationCompleted call above, except this is called after the tree has been culled
     * */
    private static void generateAssociatedRows(ASelectableTreeNode treeNode){
        for (Enumeration children = treeNode.depthFirstEnumeration(); children.hasMoreElements(); ) {
            ASelectableTreeNode child = (ASelectableTreeNode) children.nextElement();
            if(child.isLeaf() && child.isMappable()){
                child.generateAssociatedRow();
            }
        }
    }


    /**
     * The first of the two Tree building stages - which just builds the entire Tree from the CID file
     * (regardless of anything else!)
     **/
    private static void buildCompleteTreeNodes(TreeBuilderResult treeResult, ASelectableTreeNode parentTreeNode, Element ParentElement, Element eDataTypeTemplates, ENodeTableAttributes61850 tableAttributes){
        NodeList childNodes = ParentElement.getChildNodes();

        for (int child = 0; child < childNodes.getLength(); child++) {
            Node childNode = childNodes.item(child);

            // Text and comment nodes between elements are skipped.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                switch (childNode.getNodeName()) {

                    case "LDevice":
                    case "LN0":
                    case "LN": {
                        ASelectableTreeNode newTreeNode = new ASelectableTreeNode((Element) childNode, parentTreeNode.getTableAttributes());
                        buildCompleteTreeNodes(treeResult, newTreeNode, (Element) childNode, eDataTypeTemplates, tableAttributes);
                        // The node is attached only after its whole subtree has been built.
                        parentTreeNode.add(newTreeNode);
                        break;
                    }

                    case "ReportControl":
                         {
                        ASelectableTreeNode newTreeNodeReportControl = new ASelectableTreeNode((Element) childNode, parentTreeNode.getTableAttributes());
                        buildCompleteTreeNodes(treeResult, newTreeNodeReportControl, (Element) childNode, eDataTypeTemplates, tableAttributes);
                        parentTreeNode.add(newTreeNodeReportControl);
                        break;
                    }

                    //if this node is one which is only present as a cover - just re-use it's parentNode
                    case "AccessPoint":
                    case "Server":
                        buildCompleteTreeNodes(treeResult,parentTreeNode, (Element) childNode, eDataTypeTemplates, tableAttributes);
                        break;
                }
            }
        }

        // DOs from the templates are added after the nested elements, so an LN's ReportControl
        // nodes come before its DOs.
        if (ParentElement.getNodeType() == Node.ELEMENT_NODE) {
            switch (ParentElement.getNodeName()) {
                case "LN0":
                case "LN":
                    addLNChildren(treeResult, parentTreeNode, ParentElement, eDataTypeTemplates, tableAttributes);
                    break;
                case "DO":
                    //should all now be already added
                    break;
            }
        }
    }

    private static void addLNChildren(TreeBuilderResult treeResult, ASelectableTreeNode treeNodeLN, Element elementLN, Element eDataTypeTemplates, ENodeTableAttributes61850 tableAttributes) {
        String lnType = elementLN.getAttribute("lnType");

        // An LN with an empty lnType, or with no LNodeType carrying that id, gets no DO children.
        // Only the first matching id is used.
        if (!lnType.isEmpty()) {
            //go through DataTypeTemplates > LNodeType
            NodeList Templates = eDataTypeTemplates.getChildNodes();

            for (int template = 0; template < Templates.getLength(); template++) {
                Node CurrentLNTemplate = Templates.item(template);

                if (CurrentLNTemplate.getNodeType() == Node.ELEMENT_NODE && CurrentLNTemplate.getNodeName().equals("LNodeType") && ((Element) CurrentLNTemplate).getAttribute("id").equals(lnType)) {
                    //At this point, get all child DO present in the appropriate LNodeType
                    NodeList LNTemplateChildren = CurrentLNTemplate.getChildNodes();
                    for (int LNTemplateChild = 0; LNTemplateChild < LNTemplateChildren.getLength(); LNTemplateChild++) {
                        Node DOTemplate = LNTemplateChildren.item(LNTemplateChild);

                        if (DOTemplate.getNodeType() == Node.ELEMENT_NODE) {
                            // Every element child of the LNodeType becomes a DO node, whatever its
                            // tag.
                            ASelectableTreeNode DOTreeNode = new ASelectableTreeNode((Element) DOTemplate, treeNodeLN.getTableAttributes());
                            addDOChildren(treeResult, DOTreeNode, (Element) DOTemplate, eDataTypeTemplates, tableAttributes);
                            treeNodeLN.add(DOTreeNode);
                        }
                    }
                    return;
                }
            }
            return;
        }
    }

    private static void addDOChildren(TreeBuilderResult treeResult, ASelectableTreeNode treeNodeDO, Element elementDO, Element eDataTypeTemplates, ENodeTableAttributes61850 tableAttributes) {
        String nodeType = elementDO.getNodeName();
        String type = elementDO.getAttribute("type");

        if (!type.isEmpty()) {
            //go through DataTypeTemplates > DOType / DAType
            NodeList Templates = eDataTypeTemplates.getChildNodes();

            for (int template = 0; template < Templates.getLength(); template++) {
                Node nodeCurrentDOTemplate = Templates.item(template);

                if (nodeCurrentDOTemplate.getNodeType() == Node.ELEMENT_NODE) {

                    Element CurrentTemplate = (Element) nodeCurrentDOTemplate;
                    // DO and SDO are looked up among DOTypes, DA and BDA among DATypes; a node
                    // with any other tag finds no template and stays a leaf.
                    boolean isDO = (nodeType.equals("DO") || nodeType.equals("SDO")) && CurrentTemplate.getNodeName().equals("DOType");
                    boolean isDA = (nodeType.equals("DA") || nodeType.equals("BDA")) && CurrentTemplate.getNodeName().equals("DAType");
                    if ((isDO || isDA)&& CurrentTemplate.getAttribute("id").equals(type)) {
                        //At this point, get all child DA present in the appropriate DAType and set them to this DO

                        if(isDO){
                            String cdc = CurrentTemplate.getAttribute("cdc");
                            treeNodeDO.setCdc(cdc);
                        }

                        NodeList DOTemplateChildren = CurrentTemplate.getChildNodes();
                        for (int DOTemplateChild = 0; DOTemplateChild < DOTemplateChildren.getLength(); DOTemplateChild++) {
                            Node nodeDA_BDATemplate = DOTemplateChildren.item(DOTemplateChild);

                            if (nodeDA_BDATemplate.getNodeType() == Node.ELEMENT_NODE) {
                                Element DA_BDATemplate = (Element) nodeDA_BDATemplate;
                                boolean addDA = true;

                                if (addDA) {
                                    ASelectableTreeNode DA_BDATreeNode = new ASelectableTreeNode(DA_BDATemplate, treeNodeDO.getTableAttributes());

                                    // A node without an FC takes the last non-empty FC seen.
                                    // Because tempNodeFC is static and never reset, that FC can
                                    // come from an earlier DO, LN or build; for example, BDAs
                                    // under a DA with fc "ST" get "ST". Before any FC has been
                                    // seen, null is passed.
                                    if(!DA_BDATreeNode.getNodeFC().equals("")){
                                            tempNodeFC = DA_BDATreeNode.getNodeFC();
                                    } else {
                                        DA_BDATreeNode.setNodeFC(tempNodeFC);
                                    }

                                    treeNodeDO.add(DA_BDATreeNode);

                                    //if we have subDOs
                                    if (DA_BDATemplate.getAttribute("bType").equals("Struct")) {
                                        addDOChildren(treeResult, DA_BDATreeNode, DA_BDATemplate, eDataTypeTemplates, tableAttributes);

                                    } else if (DA_BDATemplate.getNodeName().equals("SDO")) {
                                        addDOChildren(treeResult, DA_BDATreeNode, DA_BDATemplate, eDataTypeTemplates, tableAttributes);
                                    }
                                }
                            }
                        }
                        // Only the first template whose id matches is used.
                        return;
                    }
                }
            }
        }
    }

    private static void removeDA(TreeBuilderResult treeResult, ASelectableTreeNode treeNode){
        // The node is recorded before it is detached, so it appears in the removed set even though
        // it is no longer in the tree.
        treeResult.removedTreeNodeDAs.add(treeNode);
        treeNode.removeFromParent();
    }
}

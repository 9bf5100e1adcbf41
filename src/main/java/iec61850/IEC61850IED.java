package iec61850;

import mivira.ENodeTableAttributes61850;
import mivira.ENodeTableRowInformation61850;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The purpose of this class is to parent everything regarding an IED in the
 * icdApplication. This class connects the trees (Tree construction itself is
 * done in the {@link TreeBuilder}) with the data points.
 * 
 */
public class IEC61850IED {

    protected final IEC61850MainModel mainModel;
    protected final ENodeTableAttributes61850 tableAttributes;
    protected final TreeBuilder.TreeBuilderResult treeBuilderResult;

    /**
     * Constructor. Builds the tree.
     * 
     * @param mainModel the parent main model '61850'.
     * @param sclElement	root SCL element.
     * @param iedElement	The IED element, which should contain a Logical Device with logical Nodes.
     * @param isRemote True if this tree represents a remote device.
     */
    public IEC61850IED(IEC61850MainModel mainModel, Element sclElement, Element iedElement, boolean isRemote ) {
        this.mainModel = mainModel;
        this.tableAttributes = new ENodeTableAttributes61850(isRemote, mainModel.isClient());
        // The tree is built once, here; later changes to the SCL elements do not reach it.
        this.treeBuilderResult = TreeBuilder.buildCompleteLogicalDeviceTree(sclElement, iedElement, tableAttributes);
    }

  public ASelectableTreeNode getIedTreeNode() {
    // Returns the culled tree; nodes removed from it are listed by getRemovedTreeNodes, so they
    // are never scanned for data points.
    return treeBuilderResult.getCulledIedTreeNode();
  }

  /**
   * Returns the tree nodes that were removed from the IED tree while building it.
   *
   * @return tree nodes
   */
  public Set<ASelectableTreeNode> getRemovedTreeNodes() {

    return treeBuilderResult.getRemovedTreeNodes();
  }

    /** Gathers all data points from the "IED"-tree and returns them in a list.
     *
     * <p>Returns a new list each time, with references to all data points.
     * 
     * <p>Note: This is no O(1) operation, but it can be used for advanced functions that don't occur often.
     *
     * @return a list of all data points within the Node structure.
     */
    public ArrayList<ENodeTableRowInformation61850> getRowInformationList() {
        ArrayList<ENodeTableRowInformation61850> rowInfoList = new ArrayList<>();

        // Goes through each node in the tree and adds it to the list if it has a data point.
        Enumeration<?> enuPreOrder = getIedTreeNode().preorderEnumeration();
        while (enuPreOrder.hasMoreElements()) {
            ASelectableTreeNode treeNode = (ASelectableTreeNode) enuPreOrder.nextElement();
            if (treeNode.hasDataPoint()) {
                rowInfoList.add(treeNode.getAssociatedRow());
            }
        }
        return rowInfoList;
    }
}

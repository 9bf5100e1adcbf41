package iec61850;

import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import enode.common.events.ENodeModuleEvent;

import eu.floraresearch.lablib.gui.checkboxtree.DefaultTreeCheckingModel;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Utility class, extended from DefaultTreeCheckingModel to apply data model
 * handling on checking and unchecking which is done by methods
 * .addCheckingPath(...) and .removeCheckingPath(...).
 * </p>
 * 
 * @see DefaultTreeCheckingModel
 */
public class CheckboxTreeCheckingModelExtension extends DefaultTreeCheckingModel {

  /**
   * Set only through initialise; addCheckingPath reads it without a null check, so the owner must
   * call initialise before any checking happens.
   */
  private IEC61850MainModel mainModel;
  /**
   * Boxed and null until initialise; addCheckingPath unboxes it, so checking a path before
   * initialise throws a NullPointerException.
   */
  private Boolean thisIsRealServer = null;

  public CheckboxTreeCheckingModelExtension(TreeModel newModel) {
    super(newModel);
  }

  @Override
  public void setTreeModel(TreeModel newModel) {
    // The parent constructor may call this override before mainModel is set; refresh reads only
    // the tree model, so it stays usable that early.
    super.setTreeModel(newModel);
    refresh();
  }

  @Override
  /*****************************************************************************
   * Requests removal of the data points of all mappable nodes below the path
   * and unchecks the path if the request was accepted.
   */
  public void removeCheckingPath(TreePath path) {
    // Collects every mappable node in the subtree, including the clicked node itself, that
    // currently holds a data point.
    ASelectableTreeNode nodeTemp = (ASelectableTreeNode) path.getLastPathComponent();
    Enumeration<?> enuPreOrder = nodeTemp.preorderEnumeration();
    ArrayList<ASelectableTreeNode> changingLeaves = new ArrayList<>();

    while (enuPreOrder.hasMoreElements()) {

      // If the event wants to change this leaf and not just a subgroup
      ASelectableTreeNode treeNode = (ASelectableTreeNode) enuPreOrder.nextElement();
      if (treeNode.isMappable()) {
        boolean hasDataPoint = treeNode.hasDataPoint();
        if (hasDataPoint) {

          changingLeaves.add(treeNode);
        }
      }
    }
    // The leaves go out in one request, and the path is unchecked only if that request was
    // accepted; a rejected request leaves the checkbox as it was.
    ENodeModuleEvent event = mainModel.getENodeModule().requestRemoveDataPoints(changingLeaves, true);
    if (event.wasAccepted()) {

      super.removeCheckingPath(path);
    }
  }

  /*****************************************************************************
   * Requests the data points or references for the path and checks the path if
   * the request was accepted.
   */
  public void addCheckingPath(TreePath path) {
    ASelectableTreeNode nodeTemp = (ASelectableTreeNode) path.getLastPathComponent();

    // If this is a remote IED (.SCD)
    if (thisIsRealServer) {

      // If a mappable leaf was selected; other leaves (e.g. a ReportControl) have no row to map
      if (nodeTemp.isLeaf() && nodeTemp.isMappable()) {
        // Only one leaf at a time gets a reference; a parent with several children is left
        // unchecked and nothing is requested for it.
        ENodeModuleDataPointAddMappingEvent event = mainModel.getENodeModule().requestAddReference(nodeTemp);
        // If adding the mapping was accepted, check the leaf
        if (event.wasAccepted()) {
          super.addCheckingPath(path);
        }
      }
      // Else if this node only has one child, also add it's child
      else if (nodeTemp.getChildCount() == 1) {
        // Descends through single-child chains until it reaches a leaf or a node with several
        // children.
        addCheckingPath(path.pathByAddingChild(nodeTemp.getChildAt(0)));
      }
    }

    // Else if this is a client IED (.ICD), handle differently as no adding
    // reference are required
    else {
      // A node is added only if it is mappable and has no data point yet, so nodes that are
      // already mapped are not requested twice.
      Enumeration<?> enuPreOrder = nodeTemp.preorderEnumeration();
      ArrayList<ASelectableTreeNode> changingLeaves = new ArrayList<>();

      while (enuPreOrder.hasMoreElements()) {

        // If the event wants to change this leaf and not just a subgroup
        ASelectableTreeNode treeNode = (ASelectableTreeNode) enuPreOrder.nextElement();
        if (treeNode.isMappable()) {
          boolean hasDataPoint = treeNode.hasDataPoint();
          if (!hasDataPoint) {

            changingLeaves.add(treeNode);
          }
        }
      }
      ENodeModuleEvent event = mainModel.getENodeModule().requestAddDataPoints(changingLeaves);
      if (event.wasAccepted()) {

        super.addCheckingPath(path);
      }
    }
  }

  /**
   * Specifies the main model at a later time and sets the flag for a
   * remote/real IED.
   */
  public void initialise(IEC61850MainModel mainModel, boolean thisIsRealServer) {
    this.mainModel = mainModel;
    this.thisIsRealServer = thisIsRealServer;
  }

  /*****************************************************************************
   * Checks all mapped ENodeTreeNodes in the tree-model. Should be called after
   * ENodeModule has been updated/reloaded.
   * 
   */
  public void refresh() {
    // With an empty model or a root of another type nothing is checked, so the method is safe to
    // call before a tree is loaded.
    if (this.model != null && this.model.getRoot() != null && this.model.getRoot() instanceof ASelectableTreeNode) {
      ASelectableTreeNode root = (ASelectableTreeNode) this.model.getRoot();
      // Checks of nodes that no longer hold a data point are cleared first.
      checkingMode.uncheckPath(root.getTreePath());
      Enumeration<?> enuPreOrder = root.preorderEnumeration();
      while (enuPreOrder.hasMoreElements()) {
        ASelectableTreeNode treeNode = (ASelectableTreeNode) enuPreOrder.nextElement();
        if (treeNode.hasDataPoint()) {
          // Calls checkingMode directly instead of addCheckingPath, so no add requests reach the
          // ENode module while the checks are restored.
          checkingMode.checkPath(treeNode.getTreePath());
        }
      }
    }
  }
}

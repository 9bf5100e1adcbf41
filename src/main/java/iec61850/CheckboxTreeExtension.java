package iec61850;

import mivira.ENodeTableRowInformation61850;

import enode.common.generic.ENodeTableCellRenderer;

import eu.floraresearch.lablib.gui.checkboxtree.CheckboxTree;
import eu.floraresearch.lablib.gui.checkboxtree.DefaultCheckboxTreeCellRenderer;
import eu.floraresearch.lablib.gui.checkboxtree.TreeCheckingModel;

import iec61850.icons.Icons61850;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Adds an Icon adaptive cell-rendering to the extended CheckboxTree, based on
 * {@link eu.floraresearch.lablib.gui.checkboxtree.DefaultCheckboxTreeCellRenderer}.
 * It also enables function access via extended
 * {@link #setCheckingPath(TreePath, boolean)} methods.
 * </p>
 * 
 */
public class CheckboxTreeExtension extends CheckboxTree {

  private final CheckboxTreeCheckingModelExtension checkingModel;

  /**
   * Sets up the checking model and the cell renderer.
   *
   */
  public CheckboxTreeExtension() {
    // Starts with an empty model; the real tree is expected to be set later, and setTreeModel then
    // refreshes the checks.
    super(new DefaultTreeModel(null));
    checkingModel = new CheckboxTreeCheckingModelExtension(treeModel);
    // Propagates a check to the descendants while keeping unchecked states, so the checking model
    // receives the path of the clicked node.
    checkingModel.setCheckingMode(TreeCheckingModel.CheckingMode.PROPAGATE_PRESERVING_UNCHECK);
    setCheckingModel(checkingModel);
    setRootVisible(false);
    setShowsRootHandles(true);

    // The renderer makes the ancestors of the selection bold, so every row has to be repainted,
    // not only the row whose selection changed.
    addTreeSelectionListener(e -> {
      // Required to enforce a repainting of the tree, so that the ancestors of
      // the selected node are rendered bold
      revalidate();
      repaint();
    });

    setCellRenderer(new DefaultCheckboxTreeCellRenderer() {
      {
        // A transparent checkbox and an opaque label let the row background colour show only
        // behind the text.
        checkBox.setOpaque(false);
        cellLabel.setOpaque(true);
        setOpaque(true);
      }

      @Override
      /**
       * This checks whether or not the selected node is a descendant of the
       * current node. If so, it makes current node's text bold.
       */
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
          boolean leaf, int row, boolean hasFocus) {
        ASelectableTreeNode treeNode = ((ASelectableTreeNode) value);
        // Passes the node text rather than the node, so the base renderer shows getText() instead
        // of toString().
        Component treeCellRendererComponent = super.getTreeCellRendererComponent(tree, treeNode.getText(), sel,
            expanded, leaf, row, hasFocus);

        // Set the colour of the text cell
        ENodeTableRowInformation61850 associatedRow = treeNode.getAssociatedRow();
        // A null colour clears any background left over from the last row this shared renderer
        // drew.
        Color bgColour = (associatedRow == null ? null
            : ENodeTableCellRenderer.getDefaultRowColour(associatedRow.getAssociatedPoint()));

        cellLabel.setBackground(bgColour);

        // Set the font to bold if current node is an ancestor of the
        // selected node
        Font f = cellLabel.getFont();
        boolean descendantSelected = false;
        if (tree.getSelectionCount() > 0) {
          for (TreePath aSelectedPath : tree.getSelectionPaths()) {
            // The check includes the node itself, so a selected node is also drawn bold.
            if (treeNode.getTreePath().isDescendant(aSelectedPath)) {
              descendantSelected = true;
              break;
            }
          }
        }

        if (sel) {
          setBorder(BorderFactory.createLineBorder(Color.RED));
        } else {
          setBorder(null);
        }

        if (descendantSelected) {
          // Every branch sets the font and the icons, because one renderer component is reused for
          // all rows and would otherwise keep another row's style.
          cellLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
        } else {
          cellLabel.setFont(f.deriveFont(f.getStyle() & ~Font.BOLD));
        }

        // Set the node type image
        cellLabel.setIcon(Icons61850.getIcon(treeNode.getNodeType()));

        // Set the Report Control image
        if (treeNode.getNodeType().equals("ReportControl")) {
          // Every icon state, disabled ones included, gets the same image, so report controls look
          // the same whatever their checked state.
          if ("Disable".equals(treeNode.getReportControlIED())) {
            checkBox.setIcon(Icons61850.getIcon("ReportControl-OFF"));
            checkBox.setSelectedIcon(Icons61850.getIcon("ReportControl-OFF"));
            checkBox.setDisabledIcon(Icons61850.getIcon("ReportControl-OFF"));
            checkBox.setDisabledSelectedIcon(Icons61850.getIcon("ReportControl-OFF"));

          } else {
            checkBox.setIcon(Icons61850.getIcon("ReportControl-ON"));
            checkBox.setSelectedIcon(Icons61850.getIcon("ReportControl-ON"));
            checkBox.setDisabledIcon(Icons61850.getIcon("ReportControl-ON"));
            checkBox.setDisabledSelectedIcon(Icons61850.getIcon("ReportControl-ON"));
          }
        }

        else {
          // Resets the report-control icons that an earlier row may have left on this shared
          // checkbox.
          checkBox.setEnabled(true);
          checkBox.setVisible(true);
          checkBox.setIcon(null);
          checkBox.setSelectedIcon(null);
          checkBox.setDisabledIcon(null);
          checkBox.setDisabledSelectedIcon(null);
          checkBox.setPressedIcon(null);
          checkBox.setRolloverIcon(null);
          checkBox.setRolloverSelectedIcon(null);

        }
        return treeCellRendererComponent;
      }
    });
  }

  /*****************************************************************************
   * Enables the caller to set the parent IEC61850MainModel after construction.
   * Handles setting of ICD/SCD aware flag.
   * 
   * @param mainModel
   * @param thisIsRealServer
   * 
   */
  public void initialise(IEC61850MainModel mainModel, boolean thisIsRealServer) {
    checkingModel.initialise(mainModel, thisIsRealServer);
  }

  /*****************************************************************************
   * This method is able of both (un)checking a node, given an extended
   * TreePath, which is a full representation of a TreeNode list.
   * 
   * @param path
   *          represents a full list of TreeNodes from root to an item.
   * @param check
   *          whether to add or remove check.
   */
  public void setCheckingPath(TreePath path, boolean check) {

    // If this is a 'check'-request, then addCheckingPath
    if (check) {

      addCheckingPath(path);

    }
    // Else (if this is a 'uncheck'-request) then removeCheckingPath
    else {

      removeCheckingPath(path);
    }
  }

  /**
   * This ensures that the node or a node below it is currently checked before being unchecked.
   */
  public void removeCheckingPath(TreePath path) {
    // The guard avoids sending a removal request to the ENode module for a path with nothing
    // checked at or below it; a partly checked node is still cleared.
    TreePath[] checkingPaths = getCheckingPaths();
    if (checkingPaths != null && Arrays.stream(checkingPaths).anyMatch(path::isDescendant)) {
      super.removeCheckingPath(path);
    }
  }

  /**
   * This ensures that the node is currently unchecked before being checked.
   */
  public void addCheckingPath(TreePath path) {
    // The guard avoids sending a duplicate add request for a path that is already checked.
    if (!isPathChecked(path)) {
      super.addCheckingPath(path);
    }
  }

  /*****************************************************************************
   * Force the tree to check tree nodes according to table model. Useful after
   * dramatic table data changes.
   */
  public void refresh() {
    checkingModel.refresh();
  }

}

// Stand-in for the checkbox tree library: a JTree whose rows carry checkboxes. The checks live in
// a TreeCheckingModel; a click on a row's checkbox toggles that row's path in the model.
package eu.floraresearch.lablib.gui.checkboxtree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that draws a checkbox per row and delegates its checks to a checking model.
 */
public class CheckboxTree extends JTree {

    private static final long serialVersionUID = 1L;

    private TreeCheckingModel checkingModel;
    private final TreeCheckingListener repainter = e -> repaint();

    /** Builds the tree on the model (its root may be null) with a default checking model. */
    public CheckboxTree(TreeModel model) {
        super(model);
        setCheckingModel(new DefaultTreeCheckingModel(model));
        setCellRenderer(new DefaultCheckboxTreeCellRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && isOnCheckbox(path, e.getX())) {
                    checkingModel.toggleCheckingPath(path);
                }
            }
        });
    }

    /** True if x lies within the checkbox drawn at the left of the path's row. */
    private boolean isOnCheckbox(TreePath path, int x) {
        Rectangle bounds = getPathBounds(path);
        if (bounds == null || !(getCellRenderer() instanceof DefaultCheckboxTreeCellRenderer)) {
            return false;
        }
        int width = ((DefaultCheckboxTreeCellRenderer) getCellRenderer()).checkBox.getPreferredSize().width;
        return x >= bounds.x && x < bounds.x + width;
    }

    /** Uses the new checking model and hands it this tree's model. */
    public void setCheckingModel(TreeCheckingModel newModel) {
        if (checkingModel != null) {
            checkingModel.removeTreeCheckingListener(repainter);
        }
        checkingModel = newModel;
        newModel.setTreeModel(getModel());
        newModel.addTreeCheckingListener(repainter);
        repaint();
    }

    /** Sets the tree model and hands it to the checking model, if there is one yet. */
    @Override
    public void setModel(TreeModel newModel) {
        super.setModel(newModel);
        if (checkingModel != null) {
            checkingModel.setTreeModel(newModel);
        }
    }

    public void addCheckingPath(TreePath path) {
        checkingModel.addCheckingPath(path);
    }

    public void removeCheckingPath(TreePath path) {
        checkingModel.removeCheckingPath(path);
    }

    /** Clears the checking and checks the path. */
    public void setCheckingPath(TreePath path) {
        checkingModel.setCheckingPath(path);
    }

    public boolean isPathChecked(TreePath path) {
        return checkingModel.isPathChecked(path);
    }

    /** The checked paths, or null when none is checked. */
    public TreePath[] getCheckingPaths() {
        return checkingModel.getCheckingPaths();
    }

    public void addTreeCheckingListener(TreeCheckingListener listener) {
        checkingModel.addTreeCheckingListener(listener);
    }

    public void removeTreeCheckingListener(TreeCheckingListener listener) {
        checkingModel.removeTreeCheckingListener(listener);
    }
}

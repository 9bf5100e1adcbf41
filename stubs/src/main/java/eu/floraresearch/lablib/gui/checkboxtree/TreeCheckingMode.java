// Stand-in for the checkbox tree library: marks paths checked or unchecked in a checking model,
// spreading the mark to the subtree, and an uncheck to the ancestors too (the
// PROPAGATE_PRESERVING_UNCHECK mode). It fires no events.
package eu.floraresearch.lablib.gui.checkboxtree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Marks a path and all its descendants in the current tree model as checked or unchecked; an
 * unchecked path also unchecks its ancestors.
 */
public class TreeCheckingMode {

    private final DefaultTreeCheckingModel owner;

    TreeCheckingMode(DefaultTreeCheckingModel owner) {
        this.owner = owner;
    }

    /** Marks the path and its subtree as checked. */
    public void checkPath(TreePath path) {
        mark(path, true);
    }

    /** Marks the path, its subtree and its ancestors as unchecked. */
    public void uncheckPath(TreePath path) {
        mark(path, false);
        for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath()) {
            owner.checkedPaths.remove(parent);
        }
    }

    private void mark(TreePath path, boolean checked) {
        if (checked) {
            owner.checkedPaths.add(path);
        } else {
            owner.checkedPaths.remove(path);
        }
        TreeModel treeModel = owner.model;
        Object node = path.getLastPathComponent();
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            mark(path.pathByAddingChild(treeModel.getChild(node, i)), checked);
        }
    }
}

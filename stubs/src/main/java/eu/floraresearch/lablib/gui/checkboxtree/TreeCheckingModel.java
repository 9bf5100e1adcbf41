// Stand-in for the checkbox tree library: the checking model a CheckboxTree delegates its checks to.
package eu.floraresearch.lablib.gui.checkboxtree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Holds which paths of a tree model are checked.
 */
public interface TreeCheckingModel {

    /** How a check spreads through the tree. */
    enum CheckingMode {
        /** Checking a path checks its subtree; unchecking a path unchecks its subtree and ancestors. */
        PROPAGATE_PRESERVING_UNCHECK
    }

    /** Uses the given tree model and clears the checking. */
    void setTreeModel(TreeModel newModel);

    void addCheckingPath(TreePath path);

    void removeCheckingPath(TreePath path);

    /** Clears the checking, then adds the path. */
    void setCheckingPath(TreePath path);

    /** Removes the path if it is checked, adds it otherwise. */
    void toggleCheckingPath(TreePath path);

    boolean isPathChecked(TreePath path);

    /** The checked paths, or null when none is checked. */
    TreePath[] getCheckingPaths();

    void addTreeCheckingListener(TreeCheckingListener listener);

    void removeTreeCheckingListener(TreeCheckingListener listener);
}

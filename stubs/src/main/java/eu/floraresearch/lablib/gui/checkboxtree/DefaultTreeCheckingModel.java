// Stand-in for the checkbox tree library: the default checking model. It keeps the set of checked
// paths, marks them through its TreeCheckingMode and fires a TreeCheckingEvent on add and remove.
package eu.floraresearch.lablib.gui.checkboxtree;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Keeps the checked paths of a tree model; add and remove are meant to be overridden.
 */
public class DefaultTreeCheckingModel implements TreeCheckingModel {

    protected TreeModel model;
    protected TreeCheckingMode checkingMode;

    /** The checked paths, in the order they were checked; written by the checking mode. */
    final Set<TreePath> checkedPaths = new LinkedHashSet<>();

    private final List<TreeCheckingListener> listeners = new CopyOnWriteArrayList<>();

    public DefaultTreeCheckingModel(TreeModel model) {
        // The mode is set first, because subclasses may use it from setTreeModel.
        this.checkingMode = new TreeCheckingMode(this);
        setTreeModel(model);
    }

    /** Sets the checking mode; PROPAGATE_PRESERVING_UNCHECK is the only one, and the default. */
    public void setCheckingMode(TreeCheckingModel.CheckingMode mode) {
        // The mode argument is ignored in this stub, while the library switches to the given
        // checking mode.
        this.checkingMode = new TreeCheckingMode(this);
    }

    @Override
    public void setTreeModel(TreeModel newModel) {
        this.model = newModel;
        checkedPaths.clear();
    }

    @Override
    public void addCheckingPath(TreePath path) {
        checkingMode.checkPath(path);
        fireValueChanged();
    }

    @Override
    public void removeCheckingPath(TreePath path) {
        checkingMode.uncheckPath(path);
        fireValueChanged();
    }

    @Override
    public void setCheckingPath(TreePath path) {
        checkedPaths.clear();
        addCheckingPath(path);
    }

    @Override
    public void toggleCheckingPath(TreePath path) {
        if (isPathChecked(path)) {
            removeCheckingPath(path);
        } else {
            addCheckingPath(path);
        }
    }

    @Override
    public boolean isPathChecked(TreePath path) {
        return checkedPaths.contains(path);
    }

    @Override
    public TreePath[] getCheckingPaths() {
        return checkedPaths.isEmpty() ? null : checkedPaths.toArray(new TreePath[0]);
    }

    @Override
    public void addTreeCheckingListener(TreeCheckingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeTreeCheckingListener(TreeCheckingListener listener) {
        listeners.remove(listener);
    }

    private void fireValueChanged() {
        TreeCheckingEvent event = new TreeCheckingEvent(this);
        for (TreeCheckingListener listener : listeners) {
            listener.valueChanged(event);
        }
    }
}

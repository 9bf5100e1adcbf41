// Stand-in for the checkbox tree library: draws a tree row as a checkbox followed by a label.
// The checkbox shows whether the row's path is checked in the tree's checking model.
package eu.floraresearch.lablib.gui.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A panel with a checkbox on the left and the row text on the right.
 */
public class DefaultCheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {

    private static final long serialVersionUID = 1L;

    protected JCheckBox checkBox = new JCheckBox();
    protected JLabel cellLabel = new JLabel();

    public DefaultCheckboxTreeCellRenderer() {
        super(new BorderLayout());
        add(checkBox, BorderLayout.WEST);
        add(cellLabel, BorderLayout.CENTER);
    }

    /** Shows the value's text and the checked state of the row's path; returns this panel. */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        cellLabel.setText(String.valueOf(value));
        TreePath path = tree.getPathForRow(row);
        // A plain two-state box, so a partly checked subtree is never shown greyed as in the
        // library.
        checkBox.setSelected(path != null && tree instanceof CheckboxTree
                && ((CheckboxTree) tree).isPathChecked(path));
        setBackground(tree.getBackground());
        return this;
    }
}

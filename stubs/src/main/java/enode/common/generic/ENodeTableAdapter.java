// Stand-in for the host platform API: ctrl-C copies the selected cells of a table as
// tab-separated text; when allowed, ctrl-V pastes such text into the table's editable cells.
package enode.common.generic;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class ENodeTableAdapter {

    private final JTable table;
    private boolean allowPaste;

    public ENodeTableAdapter(JTable table) {
        this.table = table;
    }

    public ENodeTableAdapter setAllowPaste(boolean allowPaste) {
        this.allowPaste = allowPaste;
        return this;
    }

    public ENodeTableAdapter install() {
        bind(KeyEvent.VK_C, "enodeCopy", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        if (allowPaste) {
            bind(KeyEvent.VK_V, "enodePaste", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    paste();
                }
            });
        }
        return this;
    }

    private void bind(int key, String name, AbstractAction action) {
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK), name);
        table.getActionMap().put(name, action);
    }

    private void copy() {
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            int[] columns = table.getSelectedColumns();
            for (int i = 0; i < columns.length; i++) {
                Object value = table.getValueAt(row, columns[i]);
                text.append(i > 0 ? "\t" : "").append(value == null ? "" : value);
            }
            text.append('\n');
        }
        StringSelection selection = new StringSelection(text.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Pastes from the first selected cell on; cells that cannot be edited are skipped. */
    private void paste() {
        String text;
        try {
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return;
        }
        int startRow = table.getSelectedRow();
        int startColumn = table.getSelectedColumn();
        if (startRow < 0 || startColumn < 0) {
            return;
        }
        String[] lines = text.split("\r?\n");
        for (int r = 0; r < lines.length && startRow + r < table.getRowCount(); r++) {
            String[] cells = lines[r].split("\t", -1);
            for (int c = 0; c < cells.length && startColumn + c < table.getColumnCount(); c++) {
                int row = startRow + r;
                int column = startColumn + c;
                if (table.isCellEditable(row, column) && table.getCellEditor(row, column) != null) {
                    table.setValueAt(cells[c], row, column);
                }
            }
        }
    }
}

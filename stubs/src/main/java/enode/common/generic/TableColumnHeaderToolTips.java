// Stand-in for the host platform API: shows a tooltip per column on a table's header.
package enode.common.generic;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class TableColumnHeaderToolTips {

    private final Map<TableColumn, String> tips = new HashMap<>();

    public TableColumnHeaderToolTips(JTable table) {
        final JTableHeader header = table.getTableHeader();
        header.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int index = header.getColumnModel().getColumnIndexAtX(e.getX());
                header.setToolTipText(index < 0 ? null : tips.get(header.getColumnModel().getColumn(index)));
            }
        });
    }

    public void setToolTip(TableColumn column, String tip) {
        tips.put(column, tip);
    }
}

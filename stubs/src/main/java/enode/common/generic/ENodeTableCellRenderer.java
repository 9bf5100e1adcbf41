// Stand-in for the host platform API: a table cell renderer that colours each row by the state
// of its data point (mapped rows light green) and shows the point as the row's tooltip.
package enode.common.generic;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import enode.common.datapoint.AENodeDataPoint;

public class ENodeTableCellRenderer extends DefaultTableCellRenderer {

    /** Background of a field whose contents are invalid. */
    public static final Color CELL_CONFLICTING = new Color(255, 180, 180);
    private static final Color MAPPED = new Color(200, 240, 200);

    private final Map<Integer, Color> rowColours = new HashMap<>();
    private final Map<Integer, String> rowTooltips = new HashMap<>();

    public ENodeTableCellRenderer(Class<?> columnClass) {
    }

    /** The colour of a row showing this point: light green when mapped, otherwise null (no colour). */
    public static Color getDefaultRowColour(AENodeDataPoint point) {
        return point != null && point.isMapped() ? MAPPED : null;
    }

    public void clearRowColours() {
        rowColours.clear();
        rowTooltips.clear();
    }

    public void setupRowColourAndTooltip(int modelRow, AENodeDataPoint point) {
        rowColours.put(modelRow, getDefaultRowColour(point));
        rowTooltips.put(modelRow, point == null ? null
                : point.getTagName() + " - " + point.getDescription() + (point.isMapped() ? " (mapped)" : " (not mapped)"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int modelRow = table.convertRowIndexToModel(row);
        if (!isSelected) {
            Color colour = rowColours.get(modelRow);
            setBackground(colour != null ? colour : table.getBackground());
        }
        setToolTipText(rowTooltips.get(modelRow));
        return this;
    }
}

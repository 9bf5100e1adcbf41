/*
 * Shows a list of row records in a Swing table and keeps the records and the table model in step.
 * The constructor builds one model column per EnumTableColumns61850 value, hides the columns the
 * attributes do not display, and installs the renderer, editors and listeners; setTableRows then
 * copies each record into a model row and subscribes to its property changes. A user edit raises
 * an UPDATE event that saveTableValue writes into the record, while a property change on a record
 * flows the other way through updateTableValue. Model row indexes, list positions and renderer row
 * numbers all refer to the same position in the list last passed to setTableRows.
 */
package mivira;

import enode.common.generic.AutoWideningComboBox;
import enode.common.generic.ENodeTableAdapter;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.TableColumnHeaderToolTips;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Class to manage the display of tables
 */
public class TableManager61850 {

    private final TableManagerPanel panel;
    private final JTable jTable;
    private final DefaultTableModel tableModel;
    /**
     * The list last passed to setTableRows, held by reference; its positions match model row
     * indexes and renderer row numbers.
     */
    private ArrayList<ENodeTableRowInformation61850> tableRowInformationList;
    private final ENodeTableCellRenderer eNodeTableCellRenderer;
    private boolean enforceValidContents = true;
    /**
     * Every TableColumn created from the model, in enum ordinal order, kept so that hidden columns
     * can be added back later.
     */
    private ArrayList<TableColumn> tableColumnsList;
    private final ENodeTableAttributes61850 tableAttributes;

    public TableManager61850(ENodeTableAttributes61850 tableAttributes) {
        // Delegates with a new JTable; the header reordering lock is set once more after
        // construction.
        this(tableAttributes, new JTable());
        getjTable().getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The given table gets a new model and freshly created columns, so any columns or rows it had
     * before are replaced.
     */
    public TableManager61850(ENodeTableAttributes61850 tableAttributes, JTable jTable) {
        this.tableAttributes = tableAttributes;
        tableModel = newTableModel();
        this.jTable = jTable;
        this.jTable.setModel(tableModel);
        // Columns must exist before initialiseTableColumnsList, which reads them back by index
        // from the column model.
        this.jTable.createDefaultColumnsFromModel();
        // Backspace is bound to JTable's startEditing action, so it opens the selected cell for
        // editing.
        this.jTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "startEditing");
        initialiseTableColumnsList();
        resetVisibleTableColumns();
        eNodeTableCellRenderer = new ENodeTableCellRenderer(Object.class);
        this.jTable.repaint();
        this.panel = new TableManagerPanel();
        // Makes JTable stop the cell edit when focus moves elsewhere, instead of leaving the
        // editor open.
        this.jTable.putClientProperty("terminateEditOnFocusLost", true);
        this.jTable.getModel().addTableModelListener(new TabelModelListenerImpl());
        // Pasting is enabled under the same producesClientPoints flag that gives TAG and
        // DESCRIPTION their text editors.
        new ENodeTableAdapter(jTable).setAllowPaste(tableAttributes.producesClientPoints()).install();

        // With no default editor for Object, JTable can edit a cell only when its column has an
        // editor of its own.
        jTable.setDefaultEditor(Object.class, null);
        jTable.setDefaultRenderer(Object.class, eNodeTableCellRenderer);
        // Needs eNodeTableCellRenderer to exist, because setTableRows clears its row colours;
        // starting with an empty list also makes tableRowInformationList non-null.
        setTableRows(new ArrayList<ENodeTableRowInformation61850>());
        getjTable().getTableHeader().setReorderingAllowed(false);

        //This custom cell editor has been added to get the combo box for map offset
        DefaultCellEditor MapOffsetCellEditor = new DefaultCellEditor(new AutoWideningComboBox()) {
            // Returning null when the row's map offset is disabled makes JTable give up the edit,
            // so a "-" cell cannot be opened.
            @Override
            public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
                JComboBox c = (JComboBox) super.getTableCellEditorComponent(jTable, value, isSelected, row, column);
                // The view row is converted because tableRowInformationList is indexed in model
                // order; under sorting or filtering the view row would pick the wrong record.
                row = getSelectedRowInteger(row, jTable);
                ENodeTableRowInformation61850 tableRowInformation = tableRowInformationList.get(row);

                if (!tableRowInformation.getEnableMapOffset()) {
                    return null;
                }

                // Characters 3 and 4 of the data type name are read as a number, and the offsets
                // run from 0 to that number minus one; for "xxx16..." that gives choices "0" to
                // "15".
                int count = Integer.parseInt(tableRowInformation.associatedPointDataType.toString().substring(3, 5)) - 1;

                DefaultComboBoxModel enableModel = new DefaultComboBoxModel();

                for (int i = 0; i <= count; i++) {
                    enableModel.addElement("" + i);
                }

                enableModel.setSelectedItem(tableRowInformation.getMapOffset());
                c.setModel(enableModel);
                return c;
            }
        };

        // getColumn(3) indexes the visible column model, so which column receives this editor
        // depends on the columns resetVisibleTableColumns kept.
        if (this.tableAttributes.isServer()) {
            this.jTable.getColumnModel().getColumn(3).setCellEditor(MapOffsetCellEditor);
        }
    }

    /**
     * Turns a view row into a model row; returns -1 when the table or the row list is null.
     */
    private int getSelectedRowInteger(int rowIndex, JTable table) {
        int selectedRowInteger = -1;
        if (table != null && table != null && tableRowInformationList != null) {
            selectedRowInteger = table.convertRowIndexToModel(rowIndex);
        }
        return selectedRowInteger;
    }

    /**
     * Whether only to allow valid contents to be entered into each field.
     * Defaults to true.
     *
     * @return the enforceValidContents
     */
    public boolean isEnforceValidContents() {
        return enforceValidContents;
    }

    /**
     * Set to true to only allow valid contents to be entered into each field.
     * Set to false to allow all input, regardless of validity.
     *
     * @param enforceValidContents the enforceValidContents to set
     */
    public void setEnforceValidContents(boolean enforceValidContents) {
        this.enforceValidContents = enforceValidContents;
    }

    /**
     * Columns are added in enum order, so a model column index equals the ordinal of its enum
     * value.
     */
    private DefaultTableModel newTableModel() {
        DefaultTableModel tableModel = new DefaultTableModel();
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            tableModel.addColumn(enumTableColumn.getTitle());
        }
        return tableModel;
    }

    /**
     * @return the table row information list
     */
    public ArrayList<ENodeTableRowInformation61850> getTableRowInformationList() {
        return tableRowInformationList;
    }

    /**
     * Pairs each enum value with the view column at the same index, which holds only while every
     * model column is still visible, as it is right after createDefaultColumnsFromModel.
     */
    private void initialiseTableColumnsList() {
        tableColumnsList = new ArrayList<TableColumn>();
        TableColumnHeaderToolTips Mytips = new TableColumnHeaderToolTips(jTable);

        int columnIndex = 0;
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            TableColumn column = jTable.getColumnModel().getColumn(columnIndex);
            tableColumnsList.add(column);
            Mytips.setToolTip(column, enumTableColumn.getToolTip(tableAttributes.isClient()));
            columnIndex++;

            // Only TAG and DESCRIPTION get a text editor, and only when the attributes produce
            // client points; other values fall through the switch unchanged.
            switch (enumTableColumn) {
                case TAG:
                case DESCRIPTION: {
                    if (tableAttributes.producesClientPoints()) {
                        DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
                        column.setCellEditor(cellEditor);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes every column and re-adds, in enum order, those that pass the checks, so the visible
     * order follows the enum whatever was shown before.
     */
    private void resetVisibleTableColumns() {
        if (tableColumnsList == null) {
            initialiseTableColumnsList();
        }
        for (TableColumn tc : tableColumnsList) {
            jTable.removeColumn(tc);
        }
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            // For client attributes MAP_OFFSET is left out even if isDisplayed would accept it;
            // for other attributes isDisplayed alone decides.
            if ((!tableAttributes.isClient()) || (!enumTableColumn.toString().equals("MAP_OFFSET"))) {
                if (enumTableColumn.isDisplayed(tableAttributes)) {
                    jTable.addColumn(getColumn(enumTableColumn));
                }
            }
        }
    }

    /**
     * Relies on tableColumnsList having been filled in enum order.
     */
    private TableColumn getColumn(EnumTableColumns61850 enumTableColumn) {
        return tableColumnsList.get(enumTableColumn.ordinal());
    }

    /**
     * Keeps the list passed in rather than a copy, so later lookups and saves act on the caller's
     * list; a null list throws when the rows are copied.
     */
    public void setTableRows(ArrayList<ENodeTableRowInformation61850> tableRowInformationList) {
        //stop listening on old array
        if (this.tableRowInformationList != null) {
            for (ENodeTableRowInformation61850 rowInfo : this.tableRowInformationList) {
                // Listeners come off the old records first, so those records can no longer refresh
                // model rows that now belong to other records.
                rowInfo.removePropertyChangeListener(tableRowInformationListener);
            }
        }

        //save array just in case we need it later
        this.tableRowInformationList = tableRowInformationList;

        eNodeTableCellRenderer.clearRowColours();

        //populate table with contents of array
        tableModel.setRowCount(0);
        int row = 0;
        for (ENodeTableRowInformation61850 rowInfo : tableRowInformationList) {
            // Array positions follow the column order from newTableModel; addRow raises INSERT
            // events, which the model listener ignores, so nothing is saved back while loading.
            Object[] os = new Object[5];
            os[0] = rowInfo.get(EnumTableColumns61850.TAG);
            os[1] = rowInfo.get(EnumTableColumns61850.DESCRIPTION);
            os[2] = rowInfo.associatedPointDataType;
            os[3] = rowInfo.associatedPointtExchangeType;
            //Map offset is shown as "-" when it is not enabled.
            if (!rowInfo.getEnableMapOffset()) {
                os[4] = "-";
            } else {
                os[4] = rowInfo.get(EnumTableColumns61850.MAP_OFFSET);
            }
            tableModel.addRow(os);
            // Colour and tooltip are keyed by model row number, which is the record's list
            // position.
            eNodeTableCellRenderer.setupRowColourAndTooltip(row, rowInfo.getAssociatedPoint());
            row++;
        }
        jTable.repaint();

        //listen for messages about values changing from each row info in the array
        for (ENodeTableRowInformation61850 rowInfo : this.tableRowInformationList) {
            // Attached last, once every model row exists for updateTableValue to write to.
            rowInfo.addPropertyChangeListener(tableRowInformationListener);
        }
    }

    public JPanel getPanel() {
        return panel;
    }

    public JTable getjTable() {
        return jTable;
    }

    public ENodeTableAttributes61850 getTableAttributes() {
        return tableAttributes;
    }

    /**
     * Copies model values into the record; columnInput -1 (TableModelEvent.ALL_COLUMNS) means
     * every column. Example: an edit in row 2, column 1 calls put(DESCRIPTION, text) and then sets
     * cell (2,1) to the record's stored value; that setValueAt raises a nested UPDATE, which the
     * codeEdits guard drops.
     */
    private void saveTableValue(int row, int columnInput) {
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            if (columnInput == -1 || columnInput == column) {
                ENodeTableRowInformation61850 rowInfo = tableRowInformationList.get(row);
                // A model column index maps straight to an enum value because newTableModel added
                // the columns in ordinal order.
                EnumTableColumns61850 enumColumn = EnumTableColumns61850.fromOrdinal(column);
                Object newValue = tableModel.getValueAt(row, column);
                rowInfo.put(enumColumn, newValue, null);
                tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
            }
        }
    }

    /**
     * Reverse of saveTableValue; each setValueAt here raises an UPDATE while the guard is at zero,
     * so saveTableValue puts the same value back into the record.
     */
    private void updateTableValue(int row, int columnInput) {
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            if (columnInput == -1 || columnInput == column) {
                ENodeTableRowInformation61850 rowInfo = tableRowInformationList.get(row);
                EnumTableColumns61850 enumColumn = EnumTableColumns61850.fromOrdinal(column);
                // As in setTableRows, a disabled map offset keeps showing "-"; writing it here
                // would save "-" back into the row as its offset.
                if (enumColumn != EnumTableColumns61850.MAP_OFFSET || rowInfo.getEnableMapOffset()) {
                    tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
                }
            }
        }
    }

    /**
     * One shared instance, so setTableRows removes exactly the listener it added.
     */
    private final PropertyChangeListener tableRowInformationListener = new TableRowInformationListenerImpl();

    private class TableRowInformationListenerImpl implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ENodeTableRowInformation61850 rowInfo = (ENodeTableRowInformation61850) evt.getSource();

            //map offset changes do not refresh the row
            if (!evt.getPropertyName().equals("MAP_OFFSET")) {
                // indexOf finds the record's position with equals; -1 means it is not in the
                // present list and nothing is refreshed.
                int row = tableRowInformationList.indexOf(rowInfo);

                if (row >= 0) {
                    updateTableValue(row, -1);
                }
            }
        }
    }

    private class TabelModelListenerImpl implements TableModelListener {

        /**
         * Non-zero while saveTableValue runs, so the UPDATE events raised by its own setValueAt
         * calls are not saved again.
         */
        private int codeEdits = 0;

        @Override
        public void tableChanged(TableModelEvent e) {
            // Only cell updates are handled; the deletes and inserts from setTableRows pass
            // through.
            if (e.getType() == TableModelEvent.UPDATE && codeEdits == 0) {
                codeEdits++;
                for (int rowNumber = e.getFirstRow(); rowNumber <= e.getLastRow(); rowNumber++) {
                    saveTableValue(rowNumber, e.getColumn());
                }
                codeEdits--;

            }
        }
    }

    /**
     * Puts the table in a scroll pane in the centre of a BorderLayout, with a preferred size of
     * 500 by 200 pixels.
     */
    private class TableManagerPanel extends JPanel {

        public TableManagerPanel() {
            setLayout(new BorderLayout());
            add(new JScrollPane(jTable));
            this.setPreferredSize(new Dimension(500, 200));
        }
    }
}

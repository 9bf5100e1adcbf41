/*
 * Lays out a two-sided selection view: a split pane with a titled, scrollable checkbox tree on the
 * left, and on the right a titled scroll pane that stays empty until a caller puts a table into
 * it. The constructor builds the components once. The title setters and the two getters only reach
 * into those fixed components, so callers may use them any time after construction.
 */
package iec61850;

/**
 * Panel in which data points are selected: the checkbox tree of the SCL file
 * on the left, the table of the resulting data points on the right, each under
 * its own title.
 */
public class PointSelectionPanel extends javax.swing.JPanel {

    public PointSelectionPanel() {
        // All fields stay null until this call, so every getter and setter depends on it having
        // run.
        initComponents();
    }

    public void setTableTitle(String title) {
        jLabelTableTitle.setText(title);
    }

    public void setTreeTitle(String title) {
        jLabelTreeTitle.setText(title);
    }

    /**
     * The caller puts the table into this scroll pane.
     */
    public javax.swing.JScrollPane getjScrollPaneTable() {
        return jScrollPaneTable;
    }

    public CheckboxTreeExtension getTree() {
        return tree;
    }

    private void initComponents() {

        jSplitPane = new javax.swing.JSplitPane();
        jPanelTree = new javax.swing.JPanel();
        jLabelTreeTitle = new javax.swing.JLabel();
        jScrollPaneTree = new javax.swing.JScrollPane();
        tree = new CheckboxTreeExtension();
        jPanelTable = new javax.swing.JPanel();
        jLabelTableTitle = new javax.swing.JLabel();
        jScrollPaneTable = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        // When the pane is resized, 40% of the extra width goes to the tree side and 60% to the
        // table side.
        jSplitPane.setResizeWeight(0.4);

        jPanelTree.setLayout(new java.awt.BorderLayout());

        jLabelTreeTitle.setText("Tree");
        jLabelTreeTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelTree.add(jLabelTreeTitle, java.awt.BorderLayout.NORTH);

        jScrollPaneTree.setViewportView(tree);
        jPanelTree.add(jScrollPaneTree, java.awt.BorderLayout.CENTER);

        jSplitPane.setLeftComponent(jPanelTree);

        jPanelTable.setLayout(new java.awt.BorderLayout());

        jLabelTableTitle.setText("Table");
        jLabelTableTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelTable.add(jLabelTableTitle, java.awt.BorderLayout.NORTH);
        // No view is set here; the table shows only after the caller puts one into this scroll
        // pane through getjScrollPaneTable.
        jPanelTable.add(jScrollPaneTable, java.awt.BorderLayout.CENTER);

        jSplitPane.setRightComponent(jPanelTable);

        add(jSplitPane, java.awt.BorderLayout.CENTER);
    }
    // Variables declaration
    private javax.swing.JLabel jLabelTableTitle;
    private javax.swing.JLabel jLabelTreeTitle;
    private javax.swing.JPanel jPanelTable;
    private javax.swing.JPanel jPanelTree;
    private javax.swing.JScrollPane jScrollPaneTable;
    private javax.swing.JScrollPane jScrollPaneTree;
    private javax.swing.JSplitPane jSplitPane;
    private CheckboxTreeExtension tree;
    // End of variables declaration
}

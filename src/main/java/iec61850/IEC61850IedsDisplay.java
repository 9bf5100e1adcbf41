/*
 * Builds and keeps in step a split view of IEC 61850 data points: a checkbox tree that holds every
 * IED's node tree under one hidden root, and a table of the row information those IEDs report.
 * initialise must run first, since it creates the panel, the table manager and the tree and wires
 * up the listeners that the other methods depend on. Checking a tree node rebuilds the table rows,
 * and a selection in either view is mirrored into the other under the shared codeEdits guard. A
 * right-click popup offers expand and collapse actions and, on client displays, report control
 * toggles and copying checked points from one IED to others.
 */
package iec61850;

import mivira.ENodeTableAttributes61850;
import mivira.ENodeTableRowInformation61850;
import mivira.TableManager61850;

import enode.common.interfac.ENodeModuleClientServerType;

import eu.floraresearch.lablib.gui.checkboxtree.TreeCheckingEvent;
import eu.floraresearch.lablib.gui.checkboxtree.TreeCheckingListener;

import iec61850.resources.ABundleLocator;
import iec61850.server.BoolToBitOfMBRegisterChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Manages the display containing the table of available data points and the list of nodes in an
 * {@link CheckboxTreeExtension} from which points may be selected.
 *
 */
public class IEC61850IedsDisplay
{
    /**
     * Localised strings for the titles and popup labels; each key passed to getString here must
     * exist in this bundle, or ResourceBundle throws MissingResourceException.
     */
    ResourceBundle bundle = ABundleLocator.getResourceBundle();

    /**
     * Maximum number of nodes which are expanded in one action.
     */
    public static int EXPAND_LIMIT = 2000;
    private PointSelectionPanel panel;
    private TableManager61850 tableManager;
    private List<IEC61850IED> iedList;
    private CheckboxTreeExtension jTree;
    private ASelectableTreeNode rootTreeNode;
    /**
     * Re-entry counter: it is nonzero while one sync method is changing the other view's
     * selection, so the listener fired by that change returns without acting.
     */
    private int codeEdits = 0;
    private JButton disableButton;
    /**
     * One entry for each node that has a report control IED set, holding the IED name, the node ID
     * and the assigned value in that order; getReportControl() replaces the whole list.
     */
    ArrayList<ArrayList<String>> reportControlInfo = new ArrayList<ArrayList<String>>();
    /**
     * Value written to a report control node when the enable action is chosen; it is null until
     * setFirstIED or a direct assignment sets it.
     */
    public String firstIED;
    /**
     * Set to true by the enable and disable report control actions and never reset inside this
     * class; callers read it through getReportControlModify.
     */
    public boolean reportControlModify = false;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private ENodeModuleClientServerType clientServerType;

    private IEC61850MainModel mainModel;

    TreeCheckingListener treeCheckingListener;

    /**
     * Held in a field so the same instance can be handed to the eNode module when this display is
     * the local server.
     */
    BoolToBitOfMBRegisterChangeListener bRegisterChangeListener;

    /**
     * The table and tree titles depend on whether the attributes produce client points. The IED
     * list is kept by reference, and refreshTable re-reads each IED's rows on every call.
     */
    public void initialise(IEC61850MainModel mainModel, ENodeTableAttributes61850 tableAttributes, List<IEC61850IED> iedList)
    {
        this.iedList = iedList;

        tableManager = new TableManager61850(tableAttributes);
        panel = new PointSelectionPanel();

        panel.setTableTitle(tableAttributes.producesClientPoints() ? bundle.getString("AVAILABLE DATA POINTS IN ENODE FROM 61850") : bundle.getString("MAPPED DATA POINTS FROM ENODE TO 61850"));
        panel.setTreeTitle(tableAttributes.producesClientPoints() ? bundle.getString("SELECT DATA POINTS TO MAKE THEM AVAILABLE IN ENODE") : bundle.getString("SELECT DATA POINTS TO MAP FROM ENODE"));
        this.mainModel = mainModel;

        rootTreeNode = new ASelectableTreeNode(null, tableAttributes);
        // Each IED contributes its own prebuilt subtree, added in list order beneath the root.
        for (IEC61850IED ied : iedList) rootTreeNode.add(ied.getIedTreeNode());

        // Neither remote nor client means the local server; this flag goes to the tree and decides
        // whether the map offset listener is installed below.
        boolean thisIsRealServer = !tableAttributes.isRemote() && !tableAttributes.isClient();
        panel.getjScrollPaneTable().setViewportView(tableManager.getjTable());
        jTree = panel.getTree();
        jTree.initialise(mainModel, thisIsRealServer);
        jTree.setRootVisible(false);
        // The root is hidden, so the IED nodes show as the top rows; the whole-tree collapse
        // action keeps the root expanded so those rows stay visible.
        jTree.setModel(new DefaultTreeModel(rootTreeNode));
        jTree.setScrollsOnExpand(true);
        // Both views use single selection, so the mirrored selection is one to one, even though
        // the sync methods loop over arrays.
        tableManager.getjTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // kept in a field so it can be removed and re-added around bulk checking changes
        treeCheckingListener = new TreeCheckingListener()
        {
            @Override
            public void valueChanged(TreeCheckingEvent e)
            {
                // Rows are rebuilt first, so selectInTable looks the tree selection up in the new
                // row list.
                refreshTable();
                selectInTable();
            }
        };
        jTree.addTreeCheckingListener(treeCheckingListener);

        // Each view's selection listener calls the sync method for the other direction; the
        // codeEdits guard stops them from triggering each other endlessly.
        jTree.getSelectionModel().addTreeSelectionListener(e -> selectInTable());
        tableManager.getjTable().getSelectionModel().addListSelectionListener(e -> selectInTree());

        jTree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                mouseReleased(e); // the popup trigger comes with the press on some platforms
            }

            public void mouseReleased(MouseEvent e)
            {
                if (SwingUtilities.isRightMouseButton(e))
                {
                    // A right-click first moves the selection to the node under the pointer, so
                    // the popup's report control and copy items act on the clicked node; a row of
                    // -1 means no node was hit and is not selected.
                    int selRow = jTree.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = jTree.getPathForLocation(e.getX(), e.getY());
                    jTree.setSelectionPath(selPath);
                    if (selRow > -1) jTree.setSelectionRow(selRow);
                }

                // treeClicked builds the popup only for the event that is the popup trigger: the
                // press on some platforms, the release on others.
                treeClicked(e);
            }

        });

        // Runs when the eNode module reports a change to the bool-to-bit register mapping. When
        // multiple mappings are rejected, it gathers the tag names of every row flagged for a map
        // offset across all IEDs and shows an error if any tag appears twice, for example A, B, A.
        // The check reads the flags before refreshTable, which on a server rewrites them.
        bRegisterChangeListener = () ->
        {
            if (this.mainModel.getENodeModule().shouldRejectMultipleMappingsOfSingleDataPoint()) // multiple mappings of one data point are not allowed with the 50-MB register offset
            {
                ArrayList<String> tagNames= new ArrayList<>();
                ArrayList<ENodeTableRowInformation61850> rowsInfoList = new ArrayList<>();
                for (IEC61850IED ied : iedList) rowsInfoList.addAll(ied.getRowInformationList());
                for ( ENodeTableRowInformation61850 rowInfo : rowsInfoList) {
                    if (rowInfo.getEnableMapOffset())
                    {
                        tagNames.add(rowInfo.getAssociatedPoint().getTagName());
                    }
                }
               if(checkRepeat(tagNames)) JOptionPane.showMessageDialog(panel, "50-MB Register Offeset Used, Please Remove the Multiple Mapping DataPoint.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            refreshTable();
        };
        // Only the Local IED's rows can carry a map offset, so only its display takes the listener.
        if (thisIsRealServer) this.mainModel.getENodeModule().setBoolToBitOfMBRegisterChangeListener(bRegisterChangeListener);
        refreshTable();
    }

    /**
     * Check whether there are any existing mapping with any multiple mapping datapoints
     * @param array tagNames
     * @return whether there are any repeated occurances of tag names.
     */
    public boolean checkRepeat(ArrayList<String> array)
    {
        HashSet<String> set=new HashSet<String>();
        for(String str:array)
        {
            set.add(str);
        }
        if(set.size()!=array.size())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get the display panel.
     */
    public JPanel getPanel()
    {
        return panel;
    }

    public ASelectableTreeNode getRootTreeNode()
    {
        return rootTreeNode;
    }

    /**
     * Refresh the data points shown in table allowing for rows having been added or removed on the client or server side.
     */
    public void refreshTable()
    {
        ArrayList<ENodeTableRowInformation61850> rowsInfoList = new ArrayList<ENodeTableRowInformation61850>();
        for (IEC61850IED ied : iedList) rowsInfoList.addAll(ied.getRowInformationList());
        if(mainModel.isServer())
        {
            for (ENodeTableRowInformation61850 rowInfo : rowsInfoList) rowInfo.setEnableMapOffset(!mainModel.getENodeModule().shouldRejectMultipleMappingsOfSingleDataPoint());
        }
        tableManager.setTableRows(rowsInfoList);
    }

    /**
     * Refresh the data structures for the table and tree.
     */
    public void refresh()
    {
        jTree.refresh();
        refreshTable();
    }

    /**
     * Get expansion state of tree nodes so they can be restored when refreshed.
     */
    public void getExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        ASelectableTreeNode root = (ASelectableTreeNode) jTree.getModel().getRoot();
        Enumeration<TreePath> enumeration = jTree.getExpandedDescendants(root.getTreePath());
        while (enumeration.hasMoreElements())
        {
            TreePath path = enumeration.nextElement();
            expansionList.add(path);
        }
    }

    /**
     * Set expansion state of tree nodes as before refresh.
     */
    public void setExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        // JTree.expandPath also expands every ancestor of the path, so the order of the list does
        // not matter.
        for (TreePath path : expansionList) jTree.expandPath(path);
    }

    /**
     * Mirrors the table selection into the tree. Each selected view row is converted to a model
     * index, and that row's information gives the tree node to select and scroll to. For example,
     * if sorting shows model row 5 at view row 0, selecting view row 0 selects row 5's node.
     */
    private void selectInTree()
    {
        if (codeEdits == 0)
        {
            codeEdits++; // stops the selection listeners re-triggering each other
            jTree.clearSelection();
            int[] selectedRowsView = tableManager.getjTable().getSelectedRows();

            for (int selectedRowView : selectedRowsView)
            {
                int selectedRow = tableManager.getjTable().convertRowIndexToModel(selectedRowView); // This is necessary to
                // select the right line in case table is sorted by a column
                ENodeTableRowInformation61850 row = tableManager.getTableRowInformationList().get(selectedRow);
                TreePath treePath = row.getTreeNode().getTreePath();
                jTree.getSelectionModel().addSelectionPath(treePath);
                jTree.scrollPathToVisible(treePath);
            }
            codeEdits--;
        }
    }

    private void selectInTable()
    {
        if (codeEdits == 0)
        {
            codeEdits++; // stops the selection listeners re-triggering each other
            JTable jTable = tableManager.getjTable();
            jTable.clearSelection();
            // JTree.getSelectionPaths returns null when nothing is selected, hence the guard; the
            // table selection has already been cleared either way.
            TreePath[] selectedPaths = jTree.getSelectionPaths();
            if (selectedPaths != null)
            {
                for (TreePath selectedPath : selectedPaths)
                {
                    ASelectableTreeNode treeNode = (ASelectableTreeNode) selectedPath.getLastPathComponent();
                    // A node whose associated row is not in the current row list gives -1 and is
                    // skipped; otherwise, for example, model index 5 shown at view row 2 after
                    // sorting selects view row 2.
                    int selectedRowModel = tableManager.getTableRowInformationList().indexOf(treeNode.getAssociatedRow());
                    if (selectedRowModel >= 0)
                    {
                        int selectedRow = jTable.convertRowIndexToView(selectedRowModel);
                        // This is necessary to select the right line in case table is sorted by a column
                        jTable.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
                        jTable.scrollRectToVisible(jTable.getCellRect(selectedRow, 0, true));
                    }
                }
            }

            codeEdits--;
        }
    }

    /**
     * Builds the popup only for the popup-trigger event. With a node under the pointer it offers
     * expand, collapse including the node, and collapse below, plus client-only extras; over empty
     * space it offers whole-tree actions on the root.
     */
    private void treeClicked(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            JPopupMenu popupMenu = new JPopupMenu();
            // This path drives the expand and collapse items, while the report control and copy
            // items use the selected node; the right-click handling makes these the same node
            // whenever a row was hit.
            TreePath pathForLocation = jTree.getPathForLocation(e.getX(), e.getY());
            if (pathForLocation != null)
            {
                popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("EXPAND ALL"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        expandBelow(pathForLocation);
                    }
                }));

                popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("COLLAPSE ALL"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        collapseBelow(pathForLocation, true);
                    }
                }));

                popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("COLLAPSE BELOW"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        collapseBelow(pathForLocation, false);
                    }
                }));

                ASelectableTreeNode treeNodeSelected = (ASelectableTreeNode) jTree.getLastSelectedPathComponent();
                boolean isClient = tableManager.getTableAttributes().isClient();
                // Report control items appear only on client displays and only for nodes whose
                // type is "ReportControl".
                if (isClient && treeNodeSelected != null && treeNodeSelected.getNodeType().equals("ReportControl"))
                {
                    popupMenu.addSeparator();
                    popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("ENABLE REPORT CONTROL"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            /*
                             * Assigns the first IED to the report control node
                             */
                            treeNodeSelected.setReportControlIED(firstIED);
                            // Flags the change so callers polling getReportControlModify know the
                            // report control settings changed.
                            setReportControlModify(true);
                        }
                    }));

                    popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("DISABLE REPORT CONTROL"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            /*
                             * The function sets the report control node to be disabled
                             */
                            treeNodeSelected.setReportControlIED("Disable");
                            setReportControlModify(true);
                        }
                    }));
                }

                // getNodeIndex of a direct child of the root looks like ".2", which splits into ""
                // and "2", a length of 2, so the copy item appears only for IED nodes.
                if (isClient && treeNodeSelected != null && getNodeIndex(jTree, treeNodeSelected).split("\\.").length == 2)
                {
                    popupMenu.addSeparator();
                    popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("COPY CHECKED INDEX"))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            /*
                             * Copies the checked points of the selected IED to other IEDs
                             */
                            copyCheckedIndex(treeNodeSelected, treeNodeSelected.generateTagName());
                        }
                    }));
                }
            }
            else
            {
                ASelectableTreeNode root = (ASelectableTreeNode) jTree.getModel().getRoot();
                popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("EXPAND ENTIRE TREE"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Breadth-first from the hidden root, so with a large tree the
                        // EXPAND_LIMIT cap leaves the deepest levels closed.
                        expandBelow(root.getTreePath());
                    }
                }));
                popupMenu.add(new JMenuItem(new AbstractAction(bundle.getString("COLLAPSE ENTIRE TREE"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // false keeps the hidden root expanded, so the IED rows stay visible after
                        // the collapse.
                        collapseBelow(root.getTreePath(), false);
                    }
                }));
            }

            popupMenu.show(jTree, e.getX(), e.getY());
        }
    }

    /**
     * Expands nodes breadth-first starting with the given one, so shallow levels open before deep
     * ones; the counter stops after EXPAND_LIMIT nodes, 2000 by default. Leaves count toward the
     * limit too, though JTree.expandPath has no effect on a leaf.
     */
    private void expandBelow(TreePath rootPath)
    {
        ASelectableTreeNode rootNode = (ASelectableTreeNode) rootPath.getLastPathComponent();
        Enumeration treeWalker = rootNode.breadthFirstEnumeration();
        int expandCount = 0;
        while (treeWalker.hasMoreElements() && expandCount++ < EXPAND_LIMIT)
        {
            ASelectableTreeNode child = (ASelectableTreeNode) treeWalker.nextElement();
            jTree.expandPath(child.getTreePath());
        }
    }

    /**
     * Only children that are themselves expanded are added, so collapsed subtrees are never
     * walked. For example, root R with expanded child A and A's expanded child B gives [R, A, B],
     * which collapses B, then A, then R only when rootInclusive is true.
     */
    private void collapseBelow(TreePath rootPath, boolean rootInclusive)
    {
        /*
         * The following few lines first makes a list of all paths currently expanded then collapses them in reverse order so
         * that the root gets collapsed last if rootInclusive. This clears down the interfering effect that visible children
         * have on their paths whilst their root is not collapsed.
         */
        ArrayList<TreePath> expandedDescendants = new ArrayList<TreePath>();
        expandedDescendants.add(rootPath);

        for (int i = 0; i < expandedDescendants.size(); i++)
        {
            ASelectableTreeNode treeNode = (ASelectableTreeNode) expandedDescendants.get(i).getLastPathComponent();
            Enumeration children = treeNode.children();
            while (children.hasMoreElements())
            {
                ASelectableTreeNode child = (ASelectableTreeNode) children.nextElement();
                TreePath childPath = child.getTreePath();
                if (jTree.isExpanded(childPath)) expandedDescendants.add(childPath);
            }
        }
        for (int i = expandedDescendants.size() - 1; i >= (rootInclusive ? 0 : 1); i--)
            jTree.collapsePath(expandedDescendants.get(i));
    }

    public String getFirstIED()
    {
        return firstIED;
    }

    public void setFirstIED(String firstIED)
    {
        this.firstIED = firstIED;
    }

    /**
     * Depth-first walk from the given node that appends an entry for every node with a non-null
     * report control IED; it does not clear the list. Path component 1 is the IED node under the
     * hidden root, and its text has its first and last characters removed, so the node given must
     * sit at IED level or below.
     */
    public void getReportControl(ASelectableTreeNode root)
    {
        String TreeNodeIED;
        ArrayList<String> ReportControl = new ArrayList<String>();

        if (root.getReportControlIED() != null)
        {
            String TreeNodeIEDStruct = root.getTreePath().getPathComponent(1).toString();

            TreeNodeIED = TreeNodeIEDStruct.substring(1, TreeNodeIEDStruct.length() - 1);
            ReportControl.add(TreeNodeIED);

            ReportControl.add(root.getNodeID());
            ReportControl.add(root.getReportControlIED());

            reportControlInfo.add(ReportControl);

        }

        Enumeration children = root.children();
        // The null check guards against a node returning no enumeration; otherwise each child is
        // visited in order.
        if (children != null) for (; children.hasMoreElements();)
            getReportControl((ASelectableTreeNode) children.nextElement());

    }

    public ArrayList<ArrayList<String>> getReportControlInfo()
    {
        return reportControlInfo;
    }

    public ENodeModuleClientServerType getClientServerType()
    {
        return clientServerType;
    }

    public void setClientServerType(ENodeModuleClientServerType clientServerType)
    {
        this.clientServerType = clientServerType;
    }

    public boolean getReportControlModify()
    {
        return reportControlModify;
    }

    public void setReportControlModify(boolean reportControlModify)
    {
        this.reportControlModify = reportControlModify;
    }

    /**
     * Starts a fresh list, then walks each IED's subtree; the result is read through
     * getReportControlInfo.
     */
    public void getReportControl()
    {
        reportControlInfo = new ArrayList<ArrayList<String>>();
        for (IEC61850IED ied : iedList) getReportControl(ied.getIedTreeNode());
    }

    /**
     * Copies the checked leaves of the selected IED onto other IEDs by position. The user picks
     * targets from all the IED tag names through mainModel, and a null answer does nothing. The
     * work runs in a SwingWorker driven by a progress monitor with cancel disabled.
     */
    public void copyCheckedIndex(ASelectableTreeNode treeNodeSelected,
                                 String copiedNodeName)
    {

        TreeNode root = (TreeNode) jTree.getModel().getRoot();
        ArrayList<String> pasteEnableList = new ArrayList<String>();

        for (int n = 0; n < root.getChildCount(); n++)
        {
            ASelectableTreeNode childNode = (ASelectableTreeNode) root.getChildAt(n);
            pasteEnableList.add(childNode.generateTagName());
        }

        ArrayList<String> selectedIEDs = mainModel.getPastedIEDList(copiedNodeName, pasteEnableList);
        if (selectedIEDs != null)
        {

            JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(mainModel.getPanel());
            ENodeProgressMonitor eNodeProgressMonitor = new ENodeProgressMonitor(topFrame, "Progress", "Progressing Item:", " ");

            SwingWorker<Void, TreePath> copyWorker = new SwingWorker<Void, TreePath>()
            {
                protected Void doInBackground() throws Exception
                {
                    // The tree and its checking model are Swing state, so the copy itself runs on
                    // the event thread while the modal progress dialog is showing.
                    FutureTask<Void> copy = new FutureTask<Void>(() ->
                    {
                    jTree.removeTreeCheckingListener(treeCheckingListener); // to stop every change causing a refresh

                    ArrayList<TreePath> targetCheckingPaths = new ArrayList<TreePath>();

                    int copiedNodeIndex = 0; // its index number at its level

                    ArrayList<Integer> pasteNodeIndex = new ArrayList<Integer>(); // index number of the nodes at which to paste

                    // Clears every check under each chosen target IED, skipping the source even if
                    // it was chosen, and records the target's position among the root's children;
                    // the source's own position is also found here.
                    for (int n = 0; n < root.getChildCount(); n++)
                    {
                        ASelectableTreeNode childNode = (ASelectableTreeNode) root.getChildAt(n);
                        if (selectedIEDs.contains(childNode.generateTagName()) && !copiedNodeName.equals(childNode.generateTagName()))
                        {
                            eNodeProgressMonitor.setNote(childNode.getTreePath().toString());
                            jTree.removeCheckingPath(childNode.getTreePath());
                            pasteNodeIndex.add(n);
                        }
                        if (copiedNodeName.equals(childNode.generateTagName()))
                        {
                            copiedNodeIndex = n;
                        }
                    }

                    // Only checked paths deeper than IED level (more than root and IED) get an IED
                    // name, with the brace characters stripped; shallower paths keep "" and never
                    // match the source.
                    TreePath[] checkingPaths = jTree.getCheckingPaths();
                    if (checkingPaths != null)
                    {
                        for (TreePath checkingPath : checkingPaths) // choosing nodes to be copied
                        {
                            String checkingPathIEDName = ""; // IED name of the currently checked node
                            if (checkingPath.getPath().length > 2)
                            {
                                checkingPathIEDName = checkingPath.getPathComponent(1)
                                        .toString()
                                        .replaceAll("[{}]","");
                            }
                            if (checkingPathIEDName.equals(copiedNodeName))
                            {
                                // The index round trip yields the node at that position, and only
                                // leaves are copied.
                                String targetNodeIndex = getNodeIndex(jTree, (TreeNode) checkingPath.getLastPathComponent());
                                TreeNode copyTreeNode = getNodeFromIndex(jTree, targetNodeIndex);

                                if (copyTreeNode.isLeaf())
                                {
                                    for (int i : pasteNodeIndex)
                                    {

                                        // Swaps the source IED's position for the target's: with
                                        // the source at 1, leaf ".1.4.2" and target 3 give
                                        // ".3.4.2", the same relative leaf under the target. If
                                        // the target's tree is smaller, getNodeChild stops at the
                                        // deepest node that exists.
                                        TreeNode pasteTreeNode = getNodeFromIndex(jTree,
                                                targetNodeIndex.replaceFirst(String.valueOf(copiedNodeIndex),
                                                        String.valueOf(i)));
                                        targetCheckingPaths.add(((ASelectableTreeNode) pasteTreeNode).getTreePath());
                                    }
                                }
                            }
                        }
                    }

                    // Checks are applied only after every target path is computed, and with the
                    // checking listener still removed, so the table is not rebuilt once per path.
                    for (TreePath setCheckingPath : targetCheckingPaths)
                    {
                        jTree.setCheckingPath(setCheckingPath);
                        eNodeProgressMonitor.setNote(setCheckingPath.toString());
                    }

                    return null;
                    });
                    // invokeAndWait blocks the worker thread until the copy finishes on the event
                    // thread; copy.get rethrows any failure as an ExecutionException, so the
                    // worker completes exceptionally.
                    SwingUtilities.invokeAndWait(copy);
                    return copy.get();
                }

                // Runs on the event thread after success or failure alike, so the listener is
                // always re-added and the monitor closed; refresh comes before the listener is
                // re-added.
                protected void done()
                {
                    refresh(); // does a refreshTable();
                    jTree.addTreeCheckingListener(treeCheckingListener);
                    eNodeProgressMonitor.dispose();
                }
            };

            eNodeProgressMonitor.setAllowCancel(false);
            eNodeProgressMonitor.setSwingWorker(copyWorker, false);
            eNodeProgressMonitor.setVisibleAndExecute();
        }

    }

    /**
     * Builds a dotted position path from the root: "" for the root, otherwise the parent's index
     * plus "." plus this node's position, so child 2 of the IED at root position 1 gives ".1.2".
     * Returns null if the node is not connected to this tree's root.
     */
    public String getNodeIndex(JTree tree, TreeNode node)
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        if (node == root) return "";
        TreeNode parent = node.getParent();
        if (parent == null) return null;

        String parentIndex = getNodeIndex(tree, parent);
        if (parentIndex == null) return null;

        return parentIndex + "." + parent.getIndex(node);
    }

    /**
     * Walks the dotted path from the root, starting at element 1 to skip the empty string produced
     * by the leading dot: ".1.2" splits into "", "1", "2". An empty string splits into a single
     * element, so the root is returned.
     */
    public TreeNode getNodeFromIndex(JTree tree, String nodeIndex)
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        TreeNode child = root;
        for (int n = 1; n < nodeIndex.split("\\.").length; n++)
        {
            int index;
            if (nodeIndex.split("\\.").length == 1) index = -1;
            else  index = Integer.valueOf(nodeIndex.split("\\.")[n]);
            child = getNodeChild(tree, child, index);
        }
        return child;
    }

    /**
     * An index of -1 or an index past the last child returns the given node instead of failing, so
     * a path that runs past a smaller subtree ends at its deepest matching node.
     */
    public TreeNode getNodeChild(JTree tree, TreeNode node, int index)
    {
        if (index == -1) return node;
        if(node.getChildCount()<=index) return node;

        return node.getChildAt(index);
    }
}

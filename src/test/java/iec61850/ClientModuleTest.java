/*
 * Drives a client-mode module end to end through its Swing components, the way a user would. Each
 * test starts from a fresh host, a module on device 1 and a copy of the station file in a
 * temporary folder. It then ticks tree nodes, clicks buttons and popup items, and edits table
 * cells and text fields. Finally it checks the model, the host's points and the SCL file on disk.
 * Helpers find components by type, tooltip or bundle text, walk the tree by node IDs, and send
 * synthetic right-button events whose popup is caught while it is built, so the tests can run
 * without a screen.
 */
package iec61850;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.host.HostExample;
import enode.host.HostPlatform;
import iec61850.resources.ABundleLocator;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A client module joined as the host does, loaded with client_station.scd (ClientIED, ServerA, ServerB). */
class ClientModuleTest {

    /**
     * Labels, tooltips and messages come from the same bundle as the module's, so the tests follow
     * its text.
     */
    private static final ResourceBundle BUNDLE = ABundleLocator.getResourceBundle();

    /**
     * A fresh folder per test, so each test's copied SCL and merged outputs are its own and edits
     * don't carry over.
     */
    @TempDir
    Path dir;
    private final HostPlatform host = new HostPlatform();
    private velviTia.ENodeModule module;
    private IEC61850MainModel model;
    private File station;

    @BeforeEach
    void loadClientStation() throws Exception {
        module = ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.CLIENT);
        model = ModuleFixture.mainModel(module);
        station = ModuleFixture.scl("client_station.scd", dir);
        // Loading the file through the browse path fills the model and the remote-server tree that
        // every helper below walks.
        ModuleFixture.browse(module, station);
    }

    @Test
    void clientFileInClientModeGivesSettingsAndRemoteServers() {
        assertEquals(station, model.getSclFile());
        JTabbedPane tabs = ModuleFixture.find(module.getPanel(), JTabbedPane.class).get(0);
        assertEquals(Arrays.asList("Settings", BUNDLE.getString("REMOTE IEDS")),
                Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1)));
        // Only the other IEDs are listed as remote servers; the client's own IED, ClientIED, is
        // not among them.
        assertEquals(Arrays.asList("ServerA", "ServerB"), iedNames());
    }

    /** The template is found on this platform, so the server file is merged and loaded. */
    @Test
    void serverFileInClientModeIsMergedWithTheClientTemplate() throws Exception {
        ModuleFixture.browse(module, ModuleFixture.scl("server_simple.cid", dir));
        // The merged copy is written next to the loaded file, with _client added before the
        // extension.
        File merged = dir.resolve("server_simple_client.cid").toFile();
        assertEquals(merged, model.getSclFile());
        Element scl = XMLHelper.readFile(merged, false).getDocumentElement();
        assertEquals("ClientTemplateIED", IEC61850.getFirstIED(scl).getAttribute("name"));
        assertEquals(Arrays.asList("ServerIED"), iedNames());
        assertEquals("127.0.0.1", pField("IP").getText());
    }

    /** Reload keeps the mapped point; the Reload button tells out of date and not found. */
    @Test
    void reloadKeepsMappedPointsAndReloadButtonShowsFileState() {
        AENodeDataPoint point = tick(leaf("ServerA"));
        // Moving the file's time 5000 ms forward makes it newer than what was loaded, and
        // checkFileDate reports that on the button's tooltip.
        assertTrue(station.setLastModified(station.lastModified() + 5000));
        model.checkFileDate();
        assertEquals(BUNDLE.getString("FILE IS OUT OF DATE"), reloadButton().getToolTipText());

        reloadButton().doClick();
        // After the reload the tooltip is cleared, and the same point object, the tick and the
        // single host point all survive.
        assertNull(reloadButton().getToolTipText());
        assertSame(point, leaf("ServerA").getAssociatedRow().getAssociatedPoint());
        assertTrue(tree().isPathChecked(leaf("ServerA").getTreePath()));
        assertEquals(1, host.points.size());

        // A deleted file gives a second, different tooltip.
        assertTrue(station.delete());
        model.checkFileDate();
        assertEquals(BUNDLE.getString("FILE NOT FOUND"), reloadButton().getToolTipText());
    }

    @Test
    void tickingARemoteAttributeCreatesAPointThatTheTableRenames() {
        AENodeDataPoint point = tick(leaf("ServerA"));
        assertEquals(Arrays.asList(point), host.points);
        // The default tag joins IED, logical device, logical node, data object and attribute with
        // $.
        assertEquals("ServerA$LD0$GGIO1$Ind1$stVal", point.getTagName());
        JTable table = ModuleFixture.find(display().getPanel(), JTable.class).get(0);
        table.setValueAt("PumpRunning", 0, 0);
        assertEquals("PumpRunning", point.getTagName());

        // Unticking removes the point from the host and its row from the table.
        tree().removeCheckingPath(leaf("ServerA").getTreePath());
        assertTrue(host.points.isEmpty());
        assertEquals(0, table.getRowCount());
    }

    /** P-values come from the SCL (IP from the port), are checked as typed and written back on save. */
    @Test
    void clientSettingsReadCheckAndWriteThePValues() throws Exception {
        JTextField psel = pField("OSI-PSEL");
        assertEquals("00000002", psel.getText());
        assertEquals("1,3,9999,33", pField("OSI-AP-Title").getText());
        assertEquals("127.0.0.1", pField("IP").getText());
        // A refused value turns the field the conflict colour as soon as it is set; an accepted
        // one turns it back to white.
        psel.setText("0000000G");
        assertEquals(ENodeTableCellRenderer.CELL_CONFLICTING, psel.getBackground());
        psel.setText("0003");
        assertEquals(Color.WHITE, psel.getBackground());

        HostExample.saveProject(host);
        // The module's own save does not make the file look out of date afterwards.
        model.checkFileDate();
        assertNull(reloadButton().getToolTipText());
        Element address = XMLHelper.getChildElementByTagName(IEC61850.getAccessPointOfFirstIED(
                XMLHelper.readFile(station, false).getDocumentElement()), "Address");
        List<Element> ps = XMLHelper.getElementChildrenWithTagName(address, "P");
        // The saved Address holds 15 P elements, the edited OSI-PSEL among them.
        assertEquals(15, ps.size());
        assertEquals("127.0.0.1", pValue(ps, "IP"));
        assertEquals("0003", pValue(ps, "OSI-PSEL"));
    }

    /** Add SCL with ServerC chosen: what the IED dialog's answer feeds (mergeXML, then the load). */
    @Test
    void addSclMergesTheChosenIedsAndKeepsMappedPoints() throws Exception {
        AENodeDataPoint point = tick(leaf("ServerA"));
        Object panel = model.getPanel();
        // Both methods are reached through reflection and setAccessible, so the test does not
        // depend on their access level; renaming them or changing their parameter types breaks it
        // at run time.
        Method outputName = panel.getClass().getDeclaredMethod("getOutputFileName", String.class, String.class);
        Method merge = panel.getClass().getDeclaredMethod("mergeXML", Document.class, Document.class, ArrayList.class, String.class);
        outputName.setAccessible(true);
        merge.setAccessible(true);
        // For the station file this gives client_station_merge.scd in the same folder, as asserted
        // below.
        String output = (String) outputName.invoke(panel, station.toString(), "merge");
        merge.invoke(panel, XMLHelper.readFile(station, false),
                XMLHelper.readFile(ModuleFixture.scl("client_addition.cid", dir), false),
                new ArrayList<>(Arrays.asList("ServerC")), output);
        // Loading the merged file this way keeps existing mappings, so the ServerA point stays
        // attached.
        assertTrue(model.setSclFileMaintainingData(new File(output)));

        assertEquals(dir.resolve("client_station_merge.scd").toFile(), model.getSclFile());
        assertEquals(Arrays.asList("ServerA", "ServerB", "ServerC"), iedNames());
        assertSame(point, leaf("ServerA").getAssociatedRow().getAssociatedPoint());
        assertNotNull(ied("ServerC").descendTree(new String[]{"LD0", "GGIO1", "Alm1", "stVal"}));

        // Adding from the merged file again: its ids "GGIO_T_e1", "SPS_T_e1" and then the name "ServerC(1)" clash too.
        for (String again : Arrays.asList("ServerC", "ServerC(1)")) {
            // The merged file is merged with itself. ServerC is chosen and, since its name is
            // taken, arrives as ServerC(1); choosing ServerC(1) next makes it arrive as
            // ServerC(2).
            merge.invoke(panel, XMLHelper.readFile(new File(output), false), XMLHelper.readFile(new File(output), false),
                    new ArrayList<>(Arrays.asList(again)), output);
        }
        assertTrue(model.setSclFileMaintainingData(new File(output)));
        assertEquals(Arrays.asList("ServerA", "ServerB", "ServerC", "ServerC(1)", "ServerC(2)"), iedNames());
        assertNotNull(ied("ServerC(2)").descendTree(new String[]{"LD0", "GGIO1", "Alm1", "stVal"}));
    }

    /**
     * The popup enables ServerB's report and disables ServerA's; the host's save writes them into the SCL.
     * ServerB's ReportControl stands on one line, so its children are read by name.
     */
    @Test
    void reportControlFromThePopupIsWrittenIntoTheSclOnSave() throws Exception {
        // getReportControlIED gives the client IED the report is set for, or Disable.
        assertEquals("ClientIED", report("ServerA").getReportControlIED());
        assertEquals("Disable", report("ServerB").getReportControlIED());
        choose(rightPress(report("ServerB").getTreePath()), "ENABLE REPORT CONTROL");
        choose(rightPress(report("ServerA").getTreePath()), "DISABLE REPORT CONTROL");

        HostExample.saveProject(host);
        assertEquals("Disable", report("ServerA").getReportControlIED());
        assertEquals("ClientIED", report("ServerB").getReportControlIED());
        // A false flag after the save means the report changes were written and nothing is
        // pending.
        assertFalse(model.getSCLFileModify());

        // ServerB's report goes to another client in the file; enabling it for ClientIED again is
        // kept while the SCL cannot be written, and written by the next save.
        Files.write(station.toPath(), new String(Files.readAllBytes(station.toPath()), "UTF-8")
                .replace("ClientLN iedName=\"ClientIED\"", "ClientLN iedName=\"HMI2\"").getBytes("UTF-8"));
        reloadButton().doClick();
        assertEquals("HMI2", report("ServerB").getReportControlIED());
        choose(rightPress(report("ServerB").getTreePath()), "ENABLE REPORT CONTROL");
        // A folder put where the file was leaves the next save unable to write the SCL.
        Path saved = Files.move(station.toPath(), dir.resolve("saved.scd"));
        Files.createDirectory(station.toPath());
        HostExample.saveProject(host);
        assertEquals("ClientIED", report("ServerB").getReportControlIED());
        // The change stays in the tree and the modify flag stays set, so nothing is lost.
        assertTrue(model.getSCLFileModify());
        Files.delete(station.toPath());
        Files.move(saved, station.toPath());
        // With the file back, the pending change is written and the flag cleared.
        HostExample.saveProject(host);
        assertEquals("ClientIED", report("ServerB").getReportControlIED());
        assertFalse(model.getSCLFileModify());
    }

    /**
     * Copy Checked Index is offered on an IED row; its copy clears a partly ticked target IED, then
     * maps a leaf to the same position in the target.
     */
    @Test
    void copyCheckedIndexIsOfferedOnIedRowsAndMapsByPosition() {
        assertNotNull(item(rightPress(ied("ServerA").getTreePath()), "COPY CHECKED INDEX"));
        // The entry appears only on IED rows; the row of the IED's first child gets none.
        assertNull(item(rightPress(ied("ServerA").getChildAt(0).getTreePath()), "COPY CHECKED INDEX"));
        AENodeDataPoint own = tick(leaf("ServerB"));
        // Unticking the whole IED row drops every point under it, here the one just made.
        tree().removeCheckingPath(ied("ServerB").getTreePath());
        assertFalse(host.points.contains(own));
        assertFalse(tree().isPathChecked(leaf("ServerB").getTreePath()));
        String index = display().getNodeIndex(tree(), leaf("ServerA"));
        // Swapping the first 0 in ServerA's leaf index for 1 gives the node at the same position
        // under ServerB.
        assertSame(leaf("ServerB"), display().getNodeFromIndex(tree(), index.replaceFirst("0", "1")));
    }

    @Test
    void popupExpandsAndCollapsesNodesAndTheEntireTree() {
        TreePath serverA = ied("ServerA").getTreePath();
        TreePath ind1A = leaf("ServerA").getParent().getTreePath();
        TreePath ind1B = leaf("ServerB").getParent().getTreePath();
        // EXPAND ALL reaches only below the clicked IED, so ServerB's Ind1 stays collapsed.
        choose(rightPress(serverA), "EXPAND ALL");
        assertTrue(tree().isExpanded(ind1A));
        assertFalse(tree().isExpanded(ind1B));
        // COLLAPSE BELOW keeps the clicked node open but closes its children.
        choose(rightPress(serverA), "COLLAPSE BELOW");
        assertTrue(tree().isExpanded(serverA));
        assertFalse(tree().isExpanded(serverA.pathByAddingChild(ied("ServerA").getChildAt(0))));
        choose(rightPress(serverA), "COLLAPSE ALL");
        assertFalse(tree().isExpanded(serverA));

        // A press below the last row has no node, and the popup then offers the entire-tree
        // actions.
        choose(rightPress(null), "EXPAND ENTIRE TREE");
        assertTrue(tree().isExpanded(ind1A) && tree().isExpanded(ind1B));
        choose(rightPress(null), "COLLAPSE ENTIRE TREE");
        assertFalse(tree().isExpanded(serverA) || tree().isExpanded(ied("ServerB").getTreePath()));
    }

    /** The popup opens where the trigger comes with the press, and still where it comes on release. */
    @Test
    void popupOpensOnTheTriggerOfPressOrRelease() {
        TreePath serverA = ied("ServerA").getTreePath();
        assertNotNull(mouse(serverA, MouseEvent.MOUSE_PRESSED, true));
        assertNotNull(mouse(serverA, MouseEvent.MOUSE_RELEASED, true));
        // A release without the trigger flag builds no popup.
        assertNull(mouse(serverA, MouseEvent.MOUSE_RELEASED, false));
    }

    private IEC61850IedsDisplay display() {
        return model.remoteServersHandler.getPanelHandler();
    }

    private CheckboxTreeExtension tree() {
        return ModuleFixture.find(display().getPanel(), CheckboxTreeExtension.class).get(0);
    }

    private List<String> iedNames() {
        List<String> names = new ArrayList<>();
        for (IEC61850IED ied : model.remoteServersHandler.getRemoteServers()) {
            // IED names come from their tree nodes' IDs, in the handler's order.
            names.add(ied.getIedTreeNode().getNodeID());
        }
        return names;
    }

    private ASelectableTreeNode ied(String name) {
        ASelectableTreeNode root = display().getRootTreeNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getNodeID().equals(name)) {
                return root.getChildAt(i);
            }
        }
        // Fails the test with the missing IED's name instead of returning null.
        throw new AssertionError(name);
    }

    private ASelectableTreeNode leaf(String ied) {
        return ied(ied).descendTree(new String[]{"LD0", "GGIO1", "Ind1", "stVal"});
    }

    private ASelectableTreeNode report(String ied) {
        // The last character of the IED name picks the report: for ServerA, charAt(6) is A, giving
        // LLN0/RptA.
        return ied(ied).descendTree(new String[]{"LD0", "LLN0", "Rpt" + ied.charAt(6)});
    }

    /** Ticks the node as a click on its checkbox does and returns the point the host accepted. */
    private AENodeDataPoint tick(ASelectableTreeNode node) {
        tree().addCheckingPath(node.getTreePath());
        // The point is read back through the row that the tick made for the node.
        return node.getAssociatedRow().getAssociatedPoint();
    }

    private JButton reloadButton() {
        for (JButton button : ModuleFixture.find(module.getPanel(), JButton.class)) {
            // The button is matched by its bundle text, not by position.
            if (button.getText().equals(BUNDLE.getString("RELOAD_SCL_FILE"))) {
                return button;
            }
        }
        throw new AssertionError();
    }

    private JTextField pField(String type) {
        // Each P-value field can be told apart only by its tooltip, taken from the bundle key for
        // its type.
        String tip = BUNDLE.getString("IEC61850.Client.Setting.Panel.Tip.PValue." + type);
        for (JTextField field : ModuleFixture.find(module.getPanel(), JTextField.class)) {
            if (tip.equals(field.getToolTipText())) {
                return field;
            }
        }
        throw new AssertionError(type);
    }

    private static String pValue(List<Element> ps, String type) {
        for (Element p : ps) {
            if (p.getAttribute("type").equals(type)) {
                return p.getTextContent();
            }
        }
        // Returns null when the type is absent, so an assertion on it fails with a plain mismatch.
        return null;
    }

    /** A right click here: the press carries the popup trigger. */
    private JPopupMenu rightPress(TreePath row) {
        return mouse(row, MouseEvent.MOUSE_PRESSED, true);
    }

    /**
     * Sends a right-button event to the tree on the row (below the rows when null) and returns the
     * popup the module built, or null. Headless, the popup's show() throws once it is built.
     */
    private JPopupMenu mouse(TreePath row, int id, boolean popupTrigger) {
        CheckboxTreeExtension tree = tree();
        Rectangle at;
        if (row == null) {
            // With no row, the point is set three row heights below the last row, clear of every
            // node.
            at = tree.getRowBounds(tree.getRowCount() - 1);
            at.translate(0, 3 * at.height);
        } else {
            // The row is made visible first, since a path under a collapsed parent has no bounds.
            tree.makeVisible(row);
            at = tree.getPathBounds(row);
        }
        List<JPopupMenu> built = new ArrayList<>();
        // Container events fire as items are added to a popup, so the first popup seen is recorded
        // even when showing it fails.
        AWTEventListener recorder = e -> {
            if (e.getSource() instanceof JPopupMenu && !built.contains(e.getSource())) {
                built.add((JPopupMenu) e.getSource());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(recorder, AWTEvent.CONTAINER_EVENT_MASK);
        try {
            // The event lands at the middle of the row with one click and button 3, with the
            // popup-trigger flag set as given.
            tree.dispatchEvent(new MouseEvent(tree, id, 0L, 0, at.x + at.width / 2, at.y + at.height / 2,
                    1, popupTrigger, MouseEvent.BUTTON3));
        } catch (IllegalComponentStateException notOnScreen) {
            // Without a screen the popup cannot be shown; the exception is accepted only if a
            // popup was already built.
            assertFalse(built.isEmpty());
        } finally {
            // The listener is global to the toolkit, so it is removed even when the dispatch
            // fails.
            Toolkit.getDefaultToolkit().removeAWTEventListener(recorder);
        }
        return built.isEmpty() ? null : built.get(0);
    }

    private static AbstractButton item(JPopupMenu popup, String key) {
        for (AbstractButton item : ModuleFixture.find(popup, AbstractButton.class)) {
            if (item.getText().equals(BUNDLE.getString(key))) {
                return item;
            }
        }
        return null;
    }

    private static void choose(JPopupMenu popup, String key) {
        // Fails the test with a NullPointerException when the popup lacks the entry.
        item(popup, key).doClick();
    }
}

/*
 * Tests a server-role module joined to a HostPlatform through ModuleFixture: the tabs built from
 * server SCL files, the Reload button's tooltip as the file changes, refusal of a client file,
 * ticks in the Local IED and GOOSE subscription trees, reload keeping mappings, the bool-to-bit
 * option's map offset, and the settings panel. Every test calls serverWith to set module and
 * model, and modbusPointChosen, where it is used, runs before any leaf is ticked. JUnit makes a
 * new instance for each test, so the host and these fields start fresh. Private members are
 * reached by reflection.
 */
package iec61850;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.host.HostPlatform;
import iec61850.resources.ABundleLocator;
import iec61850.server.IEC61850ServerInformation;
import iec61850.server.IEC61850ServerPanel;
import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import mivira.ENodeTableRowInformation61850;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** A server module, run as the host joins it, and the faults its jobs rested on. */
class ServerModuleTest {

    private static final String[] LOCAL_STVAL = {"ServerIED", "GenericIO", "GGIO1", "Ind1", "stVal"};
    /**
     * The LN id Q0XCBR1 includes its prefix, as the GOOSE tree names it.
     */
    private static final String[] GOOSE_STVAL = {"PublisherIED", "CTRL", "Q0XCBR1", "Pos", "stVal"};

    /**
     * Tab titles and messages are looked up in the module's bundle, so the assertions follow its
     * text.
     */
    private final ResourceBundle bundle = ABundleLocator.getResourceBundle();
    private final HostPlatform host = new HostPlatform();
    private velviTia.ENodeModule module;
    private IEC61850MainModel model;

    @TempDir
    Path dir;

    /**
     * The model is read before Browse is pressed; the refusal test relies on this same model still
     * holding the earlier file.
     */
    private void serverWith(String sclName) throws Exception {
        module = ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.SERVER);
        model = ModuleFixture.mainModel(module);
        ModuleFixture.browse(module, ModuleFixture.scl(sclName, dir));
    }

    private JTabbedPane tabs() {
        return ModuleFixture.find(module.getPanel(), JTabbedPane.class).get(0);
    }

    /**
     * Tabs are found by their localised title; indexOfTab gives -1 when no tab has that title, and
     * getComponentAt then throws.
     */
    private PointSelectionPanel tab(String key) {
        return (PointSelectionPanel) tabs().getComponentAt(tabs().indexOfTab(bundle.getString(key)));
    }

    /**
     * Returns null when no node has the path, which the GOOSE tab test relies on.
     */
    private static ASelectableTreeNode node(PointSelectionPanel tab, String[] ids) {
        return ((ASelectableTreeNode) tab.getTree().getModel().getRoot()).descendTree(ids);
    }

    /**
     * Reads row 0 of the tab's first table; the tests that use this have exactly one row.
     */
    private static Object cell(PointSelectionPanel tab, int column) {
        return ModuleFixture.find(tab, JTable.class).get(0).getModel().getValueAt(0, column);
    }

    private AbstractButton reloadButton() {
        for (AbstractButton button : ModuleFixture.find(module.getPanel(), AbstractButton.class)) {
            if (bundle.getString("RELOAD_SCL_FILE").equals(button.getText())) {
                return button;
            }
        }
        // Failing here means no button carries the bundle's reload text.
        throw new AssertionError("no Reload button");
    }

    /** The host's Modbus Int16 register point (function type 3), picked whenever a mapping asks. */
    private ENodeDataPoint modbusPointChosen() throws Exception {
        // The points file is copied with the same helper as SCL files and then loaded into the
        // host.
        host.loadPointsFile(ModuleFixture.scl("server_modbus_points.txt", dir));
        ENodeDataPoint modbus = host.points.get(0);
        // Whenever the Modbus point is on offer it is chosen; if it is not, the chooser returns
        // null.
        host.pointChooser = (m, offered) -> offered.contains(modbus) ? modbus : null;
        return modbus;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void serverFileGivesSettingsAndLocalIedTabsAndReloadButtonShowsFileState() throws Exception {
        serverWith("server_simple.cid");
        assertEquals(2, tabs().getTabCount());
        assertEquals("Settings", tabs().getTitleAt(0));
        assertEquals(bundle.getString("LOCAL IED"), tabs().getTitleAt(1));
        // A null tooltip means the loaded file is still current.
        assertNull(reloadButton().getToolTipText());

        File scl = model.getSclFile();
        // Moving the modification time forward two seconds makes checkFileDate report the file out
        // of date; the return value is checked because setLastModified can fail.
        assertTrue(scl.setLastModified(scl.lastModified() + 2000));
        model.checkFileDate();
        assertEquals(bundle.getString("FILE IS OUT OF DATE"), reloadButton().getToolTipText());
        assertTrue(scl.delete());
        model.checkFileDate();
        assertEquals(bundle.getString("FILE NOT FOUND"), reloadButton().getToolTipText());
    }

    /** A report control block of the second IED is a leaf without a DA. */
    @Test
    void secondServerIedWithReportControlGivesGooseSubscriptionTab() throws Exception {
        serverWith("server_goose.scd");
        // Settings, Local IED and then GOOSE subscription as the third tab.
        assertEquals(3, tabs().getTabCount());
        assertEquals(bundle.getString("GOOSE SUBSCRIPTION"), tabs().getTitleAt(2));
        // A null result means the GOOSE tree has no node at these three ids.
        assertNull(node(tab("GOOSE SUBSCRIPTION"), new String[]{"PublisherIED", "CTRL", "LLN0"}));
    }

    /** The FCDA key of a prefixed LN must name it as the tree does (Q0XCBR1). */
    @Test
    void datasetMemberOfPrefixedLnStaysInGooseTree() throws Exception {
        serverWith("server_goose.scd");
        ASelectableTreeNode stVal = node(tab("GOOSE SUBSCRIPTION"), GOOSE_STVAL);
        assertNotNull(stVal);
        // Being mappable is what lets a tick create a point for this leaf.
        assertTrue(stVal.isMappable());
    }

    @Test
    void clientFileIsRefusedWithBundleMessageAndLoadedFileKept() throws Exception {
        serverWith("server_simple.cid");
        File loaded = model.getSclFile();
        File client = ModuleFixture.scl("server_refuse_client.cid", dir);
        // The Browse button shows the refusal in a dialog, which cannot open headless ...
        assertThrows(HeadlessException.class, () -> ModuleFixture.browse(module, client));
        // ... so the message is taken from the load under that dialog.
        Method load = IEC61850MainModel.class.getDeclaredMethod("loadSclDocument", Document.class, File.class);
        // The load is private, so it must be made accessible before invoke.
        load.setAccessible(true);
        // Reflection wraps what the load throws in InvocationTargetException; its cause carries
        // the bundle message as its first error.
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> load.invoke(model, XMLHelper.readFile(client, false), client));
        assertEquals(bundle.getString("THE CHOSEN SCL IS A 61850 CLIENT. EXPECTED A SERVER."),
                ((ENodeRuntimeException) thrown.getCause()).getErrorMessages().get(0).getCustomMessage());
        // The same File object and the same two tabs show that nothing from the refused file was
        // kept.
        assertSame(loaded, model.getSclFile());
        assertEquals(2, tabs().getTabCount());
    }

    @Test
    void reloadKeepsMappedAndSubscribedPoints() throws Exception {
        ENodeDataPoint modbus = modbusPointChosen();
        serverWith("server_goose.scd");
        PointSelectionPanel local = tab("LOCAL IED");
        PointSelectionPanel goose = tab("GOOSE SUBSCRIPTION");
        local.getTree().addCheckingPath(node(local, LOCAL_STVAL).getTreePath());
        goose.getTree().addCheckingPath(node(goose, GOOSE_STVAL).getTreePath());
        // Captured before reload so that the object after reload can be compared by identity.
        AENodeDataPoint subscribed = node(goose, GOOSE_STVAL).getAssociatedRow().getAssociatedPoint();
        int hostPoints = host.points.size();

        File scl = model.getSclFile();
        // The file is made out of date and then reloaded by the button, as a user would do.
        assertTrue(scl.setLastModified(scl.lastModified() + 2000));
        reloadButton().doClick();

        // Reload builds a new panel, so the old tab references are fetched again.
        assertNotSame(local, tab("LOCAL IED"));
        local = tab("LOCAL IED");
        goose = tab("GOOSE SUBSCRIPTION");
        // The Local IED mapping still refers to the very same Modbus point.
        assertSame(modbus, node(local, LOCAL_STVAL).getAssociatedRow().getAssociatedPoint().asReference().getReference());
        assertSame(subscribed, node(goose, GOOSE_STVAL).getAssociatedRow().getAssociatedPoint());
        assertTrue(goose.getTree().isPathChecked(node(goose, GOOSE_STVAL).getTreePath()));
        // Reload neither adds nor drops host points, so the mappings are reused rather than
        // created again.
        assertEquals(hostPoints, host.points.size());
        // After reload the file counts as current again.
        assertNull(reloadButton().getToolTipText());
    }

    @Test
    void tickingGooseAttributeMakesPointThatTableRenamesAndUntickRemoves() throws Exception {
        serverWith("server_goose.scd");
        PointSelectionPanel goose = tab("GOOSE SUBSCRIPTION");
        ASelectableTreeNode stVal = node(goose, GOOSE_STVAL);
        // Ticking a GOOSE leaf creates a point owned by this module, adds it to the host, and
        // shows its tag in column 0.
        goose.getTree().addCheckingPath(stVal.getTreePath());
        AENodeDataPoint point = stVal.getAssociatedRow().getAssociatedPoint();
        assertTrue(host.points.contains(point));
        assertSame(module, point.getOwnerModule());
        assertEquals(point.getTagName(), cell(goose, 0));

        // An edit in column 0 renames the point itself, not only the cell.
        ModuleFixture.find(goose, JTable.class).get(0).getModel().setValueAt("BreakerPos", 0, 0);
        assertEquals("BreakerPos", point.getTagName());
        // The disabled Map Offset ("-") of a DoubleBit row opens no editor.
        assertFalse(ModuleFixture.find(goose, JTable.class).get(0).editCellAt(0, 3));

        // Unticking removes the point from the host, clears the row's point and empties the table.
        goose.getTree().removeCheckingPath(stVal.getTreePath());
        assertFalse(host.points.contains(point));
        assertNull(stVal.getAssociatedRow().getAssociatedPoint());
        assertEquals(0, ModuleFixture.find(goose, JTable.class).get(0).getRowCount());
    }

    @Test
    void tickingLocalIedLeafMapsChosenPointAndOptionOpensMapOffset() throws Exception {
        ENodeDataPoint modbus = modbusPointChosen();
        serverWith("server_simple.cid");
        PointSelectionPanel local = tab("LOCAL IED");
        ASelectableTreeNode stVal = node(local, LOCAL_STVAL);
        local.getTree().addCheckingPath(stVal.getTreePath());
        ENodeTableRowInformation61850 row = stVal.getAssociatedRow();
        // With the chooser fixed to the Modbus point, the row holds a reference to it.
        assertSame(modbus, row.getAssociatedPoint().asReference().getReference());
        assertTrue(local.getTree().isPathChecked(stVal.getTreePath()));
        assertEquals("PumpStatusWord", cell(local, 0));
        // While the bool-to-bit option is off, the Map Offset column shows "-".
        assertEquals("-", cell(local, 4));
        // A report control leaf has no row: ticking it asks the host for nothing.
        local.getTree().addCheckingPath(node(local, new String[]{"ServerIED", "GenericIO", "LLN0", "StatusReport"}).getTreePath());
        assertEquals(1, ModuleFixture.find(local, JTable.class).get(0).getRowCount());

        // Turning the option on gives the row a map offset of "0", which can then be edited; "5"
        // is stored as the row's string.
        model.serverSettingsHandler.getPanelContents().setBoolToBitOfMBRegister(true);
        assertEquals("0", cell(local, 4));
        ModuleFixture.find(local, JTable.class).get(0).getModel().setValueAt("5", 0, 4);
        assertEquals("5", row.getMapOffset());
    }

    /** The GOOSE display, initialised last, must not take the option's listener. */
    @Test
    void boolToBitOptionReachesLocalIedRowsWhenGooseTabExists() throws Exception {
        modbusPointChosen();
        serverWith("server_goose.scd");
        PointSelectionPanel local = tab("LOCAL IED");
        ASelectableTreeNode stVal = node(local, LOCAL_STVAL);
        local.getTree().addCheckingPath(stVal.getTreePath());
        IEC61850ServerPanel settings = model.serverSettingsHandler.getPanelContents();

        // Switching the option on and then off flips both the row's flag and the cell between "0"
        // and "-".
        settings.setBoolToBitOfMBRegister(true);
        assertTrue(stVal.getAssociatedRow().getEnableMapOffset());
        assertEquals("0", cell(local, 4));
        settings.setBoolToBitOfMBRegister(false);
        assertFalse(stVal.getAssociatedRow().getEnableMapOffset());
        assertEquals("-", cell(local, 4));
    }

    @Test
    void serverSettingsPanelStoresEverySetting() throws Exception {
        serverWith("server_simple.cid");
        IEC61850ServerPanel settings = model.serverSettingsHandler.getPanelContents();
        ((JSpinner) field(settings, "jSpinnerCommandTimeout")).setValue(5000);
        ((javax.swing.JComboBox<?>) field(settings, "jComboBox61850Edition")).setSelectedItem("2");
        ((AbstractButton) field(settings, "jCheckBoxExceptionCodeResp")).doClick();
        // The test expects this button to make getExceptionDataValue return 2.
        ModuleFixture.click(settings, "0xFF");
        ((AbstractButton) field(settings, "jCheckBoxZipCidFile")).doClick();
        ((AbstractButton) field(settings, "jCheckBoxBoolToBitOfMBRegister")).doClick();

        // The information is read only after every change, so each widget must store its value as
        // soon as it changes.
        IEC61850ServerInformation information = model.serverSettingsHandler.getServerInformation();
        assertEquals(5000, information.getCommandTimeout());
        assertEquals(2, information.getIEC61850Edition());
        assertEquals(1, information.getExceptionCodeResp());
        assertEquals(2, information.getExceptionDataValue());
        assertTrue(information.getIsZipCid());
        assertTrue(information.getEnableBoolToBitOfMBRegister());
    }
}

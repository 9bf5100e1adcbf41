/*
 * Checks that a host project built with ModuleFixture survives saving and reopening, that a
 * mapping whose SCL path has gone is logged while the others load, and that the points report
 * lists each mapped point. The project helper puts a client and a server on device 1 of a
 * HostPlatform, ticks leaves through their checkbox trees and lets the host's point chooser take
 * the first point offered. The tests then compare the reopened modules' roles, tabs, trees,
 * tables, settings, restrictions and points with what was set. Each test makes its own
 * HostPlatform and keeps its copied SCL and saved files in the per-test folder.
 */
package iec61850;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleLogEvent;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.common.interfac.IENodeModule;
import enode.host.HostExample;
import enode.host.HostPlatform;
import iec61850.client.IEC61850ClientInformation;
import iec61850.resources.ABundleLocator;
import iec61850.server.IEC61850ServerInformation;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import mivira.EnumTableColumns61850;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Save and open a project, and the points report. */
class ProjectTest {

    /**
     * Each path lists IED, LD, LN, DO and DA ids as descendTree takes them; REMOTE_STVAL lives in
     * the client's Remote IED tree and the other two in the server's Local IED tree.
     */
    private static final String[] REMOTE_STVAL = {"RemoteIED", "LD0", "GGIO1", "Ind1", "stVal"};
    private static final String[] LOCAL_STVAL = {"ServerIED", "GenericIO", "GGIO1", "Ind1", "stVal"};
    /**
     * Only the lost-path test uses this; its LN is LLN0, so renaming GGIO1 there leaves this
     * mapping intact.
     */
    private static final String[] LOCAL_MOD = {"ServerIED", "GenericIO", "LLN0", "Mod", "stVal"};

    /**
     * JUnit gives each test method a fresh directory, so SCL copies and the project file of one
     * test never reach another.
     */
    @TempDir
    Path folder;

    /**
     * The fixture searches every checkbox tree in the module's panel and throws AssertionError
     * when none holds the path.
     */
    private static CheckboxTreeExtension tree(ENodeModuleIEC61850 module, String[] path) {
        return ModuleFixture.tree(module.getPanel(), path);
    }

    private static ASelectableTreeNode node(ENodeModuleIEC61850 module, String[] path) {
        return ModuleFixture.node(module.getPanel(), path);
    }

    /** Ticks the leaf and expands its data object. */
    private static void tick(ENodeModuleIEC61850 module, String[] path) {
        ModuleFixture.tick(module.getPanel(), path);
        // The DO (the leaf's parent) is expanded so that the reopen test can check the project
        // stores expanded paths as well as ticks.
        tree(module, path).expandPath(node(module, path).getParent().getTreePath());
    }

    /**
     * Device 1 with a client (Remote IED stVal ticked, its tag edited to Pump1) and a server whose
     * Local IED stVal is mapped to the client's point.
     */
    private velviTia.ENodeModule[] project(HostPlatform host) throws Exception {
        // The client is built first, so its point already exists on the host when the server's
        // tick asks the chooser for one.
        velviTia.ENodeModule client = ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.CLIENT);
        ModuleFixture.browse(client, ModuleFixture.scl("project_client.scd", folder));
        tick(client, REMOTE_STVAL);
        // The client has a single ticked leaf, so row 0 is its row; the edit goes through the
        // table model, as typing in the TAG cell would.
        ModuleFixture.find(client.getPanel(), JTable.class).get(0).getModel()
                .setValueAt("Pump1", 0, EnumTableColumns61850.TAG.ordinal());
        velviTia.ENodeModule server = ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.SERVER);
        ModuleFixture.browse(server, ModuleFixture.scl("server_simple.cid", folder));
        // The chooser must be in place before the server's leaf is ticked, because ticking is what
        // asks the host for a point; here the first one offered is the client's point, as the
        // reopen test's assertSame confirms.
        host.pointChooser = (module, offered) -> offered.get(0);
        tick(server, LOCAL_STVAL);
        return new velviTia.ENodeModule[]{client, server};
    }

    /**
     * The titles come from the first JTabbedPane in layout order.
     */
    private static List<String> tabs(IENodeModule module) {
        JTabbedPane tabs = ModuleFixture.find(module.getPanel(), JTabbedPane.class).get(0);
        List<String> titles = new ArrayList<>();
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            titles.add(tabs.getTitleAt(tab));
        }
        return titles;
    }

    @Test
    void savedProjectReopensRolesRowsSettingsPathsRestrictionsAndLinks() throws Exception {
        HostPlatform host = new HostPlatform();
        velviTia.ENodeModule[] saved = project(host);
        IEC61850MainModel client = ModuleFixture.mainModel(saved[0]);
        // The settings are written through the panel and read back after reopening through
        // getClientInformation, so they must pass through the panel, the save and the load.
        client.clientSettingsHandler.getPanelContents().setMmsScanInterval(7000);
        client.clientSettingsHandler.getPanelContents().setIEC61850Edition(2);
        client.clientSettingsHandler.getPanelContents().setAsn1EncodedBoolean(255);
        client.clientSettingsHandler.getPanelContents().setIsZipCid(true);
        IEC61850MainModel server = ModuleFixture.mainModel(saved[1]);
        server.serverSettingsHandler.getPanelContents().setCommandTimeout(5000);
        server.serverSettingsHandler.getPanelContents().setExceptionCodeResp(1);
        server.serverSettingsHandler.getPanelContents().setBoolToBitOfMBRegister(true);
        ((velviTia.UserRestrictions) host.restrictions.get(saved[1])).setCanAddPoints(false);
        File file = folder.resolve("project.xml").toFile();
        // The project goes through a real XML file, so writeToFile and readFile are exercised as
        // well as saveProject and openProject.
        XMLHelper.writeToFile(HostExample.saveProject(host), file, false);

        // A new host, so nothing from the first one is reused; openProject returns the modules in
        // save order, client at index 0 and server at index 1.
        HostPlatform reopened = new HostPlatform();
        List<IENodeModule> modules = HostExample.openProject(reopened, XMLHelper.readFile(file, false));
        assertEquals(2, modules.size());
        ENodeModuleIEC61850 clientModule = (ENodeModuleIEC61850) modules.get(0);
        ENodeModuleIEC61850 serverModule = (ENodeModuleIEC61850) modules.get(1);
        assertTrue(ModuleFixture.mainModel(clientModule).isClient());
        assertFalse(ModuleFixture.mainModel(serverModule).isClient());
        // Only the server role reports that it can act as time sync.
        assertTrue(serverModule.getENodeModuleInformation().isCanActAsTimeSync());
        assertFalse(clientModule.getENodeModuleInformation().isCanActAsTimeSync());
        assertEquals(Arrays.asList("Settings", "Remote IEDs"), tabs(clientModule));
        assertEquals(Arrays.asList("Settings", "Local IED"), tabs(serverModule));

        // Ticks, rows with their tags, expanded paths; the client's point keeps its identifier.
        for (ENodeModuleIEC61850 module : new ENodeModuleIEC61850[]{clientModule, serverModule}) {
            String[] path = module == clientModule ? REMOTE_STVAL : LOCAL_STVAL;
            assertTrue(tree(module, path).isPathChecked(node(module, path).getTreePath()));
            assertTrue(tree(module, path).isExpanded(node(module, path).getParent().getTreePath()));
            JTable table = ModuleFixture.find(module.getPanel(), JTable.class).get(0);
            assertEquals(1, table.getRowCount());
            assertEquals("Pump1", table.getValueAt(0, EnumTableColumns61850.TAG.ordinal()));
        }
        // The reopened host holds exactly one point, the client's; the server's mapping adds none
        // of its own and refers to that point instead, as the assertSame below checks.
        assertEquals(Arrays.asList(node(clientModule, REMOTE_STVAL).getAssociatedRow().getAssociatedPoint()),
                reopened.points);
        // The client's point keeps its saved identifier rather than receiving a new one on
        // reopening.
        assertEquals("1.1.1", reopened.points.get(0).getPointIdentifier());
        assertSame(reopened.points.get(0),
                node(serverModule, LOCAL_STVAL).getAssociatedRow().getAssociatedPoint().asReference().getReference());

        IEC61850ClientInformation clientSettings = ModuleFixture.mainModel(clientModule).clientSettingsHandler.getClientInformation();
        // Comparing the values as one list shows all four if any of them differs.
        assertEquals(Arrays.asList(7000, 2, 255, true), Arrays.asList(clientSettings.getMmsScanInterval(),
                clientSettings.getIEC61850Edition(), clientSettings.getAsn1EncodedBoolean(), clientSettings.getIsZipCid()));
        IEC61850ServerInformation serverSettings = ModuleFixture.mainModel(serverModule).serverSettingsHandler.getServerInformation();
        assertEquals(Arrays.asList(5000, 1, true), Arrays.asList(serverSettings.getCommandTimeout(),
                serverSettings.getExceptionCodeResp(), serverSettings.getEnableBoolToBitOfMBRegister()));
        // The restriction was set on the server alone, so the client keeps its default of true.
        assertFalse(((velviTia.UserRestrictions) reopened.restrictions.get(serverModule)).isCanAddPoints());
        assertTrue(((velviTia.UserRestrictions) reopened.restrictions.get(clientModule)).isCanAddPoints());
    }

    /** Save project used to fail on a client that has no SCL file yet. */
    @Test
    void moduleWithoutSclFileIsSavedAndReopened() {
        HostPlatform host = new HostPlatform();
        ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.CLIENT);
        // The saved document goes straight into openProject without a file; with no SCL chosen,
        // getSclFile stays null after reopening.
        List<IENodeModule> modules = HostExample.openProject(new HostPlatform(), HostExample.saveProject(host));
        assertTrue(ModuleFixture.mainModel((ENodeModuleIEC61850) modules.get(0)).isClient());
        assertNull(ModuleFixture.mainModel((ENodeModuleIEC61850) modules.get(0)).getSclFile());
    }

    @Test
    void mappingWhosePathTheSclCopyLostIsLoggedAndTheOthersLoad() throws Exception {
        HostPlatform host = new HostPlatform();
        // A one-line points file, loaded into both hosts so that the reopened host can offer the
        // same point again.
        Path points = Files.write(folder.resolve("points.txt"), "Modbus;Pump1Status;Int16;DATA;3\n".getBytes());
        host.loadPointsFile(points.toFile());
        // Set before the ticks below, since each tick asks the chooser for a point.
        host.pointChooser = (module, offered) -> offered.get(0);
        velviTia.ENodeModule server = ModuleFixture.newModule(host, 1, ENodeModuleClientServerType.SERVER);
        ModuleFixture.browse(server, ModuleFixture.scl("server_simple.cid", folder));
        tick(server, LOCAL_STVAL);
        // Two mappings, one in GGIO1 and one in LLN0; only the first is damaged below.
        tick(server, LOCAL_MOD);
        Document document = XMLHelper.getNewDefaultDocument();
        // The saved element stays in memory so it can be edited before it is loaded.
        Element save = server.saveToXMLElement(document, host);
        // The SCL copy's GGIO1 becomes GGIO2, so the saved GGIO1 path is gone.
        Element ggio = (Element) save.getElementsByTagName("LN").item(0);
        // This guards that the first LN in document order is the GGIO before its inst is changed.
        assertEquals("GGIO", ggio.getAttribute("lnClass"));
        ggio.setAttribute("inst", "2");
        // An older file's rows carry no point types; saving the reopened module used to throw.
        for (int i = 0; i < save.getElementsByTagName("Row").getLength(); i++) {
            Element row = (Element) save.getElementsByTagName("Row").item(i);
            row.removeAttribute("associatedPointDataType");
            row.removeAttribute("associatedPointtExchangeType");
        }

        // Unlike newModule, no role is preset and initialise is not called before the load.
        velviTia.ENodeModule loaded = new velviTia.ENodeModule();
        HostPlatform reopened = new HostPlatform();
        reopened.loadPointsFile(points.toFile());
        reopened.addModule(loaded, reopened.port(1));
        List<ENodeModuleEvent> events = new ArrayList<>();
        // The listener is added before loading, so warnings raised during the load are captured.
        loaded.addENodeModuleEventListener(events::add);
        loaded.loadFromXMLElement(save, reopened);

        // The lost path still names GGIO1, the saved path that the edited copy no longer has.
        String lostPath = "IED/ServerIED$LDevice/GenericIO$LN/GGIO1$DO/Ind1$DA/stVal";
        String expected = MessageFormat.format(ABundleLocator.getResourceBundle()
                .getString("FAILED TO FIND PREVIOUSLY MAPPED POINTS IN THE FILE"), ENodeHelper.listToLines(Arrays.asList(lostPath), 20));
        // Exactly one event, the warning; the LLN0 mapping loads without any event.
        assertEquals(1, events.size());
        ENodeModuleLogEvent log = (ENodeModuleLogEvent) events.get(0);
        assertEquals(Level.WARNING, log.getLevel());
        assertEquals(expected, log.getMessage());
        // Only the surviving mapping has a data point.
        assertEquals(1, loaded.getDataPoints().size());
        assertNotNull(node(loaded, LOCAL_MOD).getAssociatedRow().getAssociatedPoint());
        // The new save writes one Row, without the lost mapping, and succeeds even though the rows
        // were loaded without point types.
        assertEquals(1, loaded.saveToXMLElement(XMLHelper.getNewDefaultDocument(), reopened).getElementsByTagName("Row").getLength());
    }

    @Test
    void pointsReportHasOneRowPerMappedPoint() throws Exception {
        HostPlatform host = new HostPlatform();
        project(host);
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // Each module appends its rows to the shared list in host order, so the client's row comes
        // before the server's.
        for (IENodeModule module : host.modules()) {
            ((ENodeModuleIEC61850) module).getAllPoints(rows);
        }
        // Both rows share the identifier and the tag Pump1, because the server's row refers to the
        // client's point.
        assertEquals(Arrays.asList(
                Arrays.asList("1.1.1", "ETH1", "IEC 61850 Client", "Pump1", "RemoteIED$LD0$GGIO1$Ind1$stVal",
                        "Boolean", "DATA", "DATA", "", "ST", "Remote IED"),
                Arrays.asList("1.1.1", "ETH1", "IEC 61850 Server", "Pump1", "ServerIED$GenericIO$GGIO1$Ind1$stVal",
                        "Boolean", "DATA", "DATA", "", "ST", "Local IED")), rows);
    }
}

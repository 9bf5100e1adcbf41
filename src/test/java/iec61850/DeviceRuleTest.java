/*
 * Checks the rules a module's role brings through the host: a new module's name and default
 * addresses, what a cancelled role choice leaves behind, and that a device holds at most one
 * client and one server. That limit is tested both when a module moves between devices in the host
 * tree and when a saved project is opened. Refusals arrive as ENodeRuntimeException, whose message
 * the tests compare with the bundle text.
 */
package iec61850;

import static enode.common.interfac.ENodeModuleClientServerType.CLIENT;
import static enode.common.interfac.ENodeModuleClientServerType.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import enode.common.error.ENodeRuntimeException;
import enode.common.generic.JIpTextField;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.host.HostExample;
import enode.host.HostPlatform;
import iec61850.client.IEC61850ClientHandler;
import iec61850.resources.ABundleLocator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The role question, one client and one server per device, the IP copy, the move check. */
class DeviceRuleTest {

    private static String message(String role) {
        // The bundle key differs only by the role word, so one helper serves both refusals.
        return ABundleLocator.getResourceBundle().getString("ONLY ONE 61850 " + role + " MAY EXIST PER DEVICE.");
    }

    @Test
    void newClientIsNamedForItsRoleAndShowsItsPortAddress() {
        // The address is needed only while the host is built, and the properties are cleared in
        // finally so later tests get the default addresses.
        System.setProperty("host.ip", "192.0.2.7");
        System.setProperty("host.subnet", "255.255.255.0");
        System.setProperty("host.gateway", "192.0.2.1");
        HostPlatform host;
        try {
            host = new HostPlatform();
        } finally {
            System.clearProperty("host.ip");
            System.clearProperty("host.subnet");
            System.clearProperty("host.gateway");
        }
        velviTia.ENodeModule client = ModuleFixture.newModule(host, 1, CLIENT);
        assertEquals("IEC 61850 Client", client.getTreeNode().getText());
        IEC61850ClientHandler settings = ModuleFixture.mainModel(client).clientSettingsHandler;
        assertEquals(Arrays.asList("192.0.2.7", "255.255.255.0", "192.0.2.1"), Arrays.asList(
                settings.getClientInformation().getPValue_IP(), settings.getClientInformation().getPValue_SUBNET(),
                settings.getClientInformation().getPValue_GATEWAY()));
        Set<String> shown = new HashSet<>();
        // The shown values are compared as a set, so the order of the IP fields on the panel does
        // not matter.
        for (JIpTextField field : ModuleFixture.find(settings.getPanelContents(), JIpTextField.class)) {
            shown.add(field.getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("192.0.2.7", "255.255.255.0", "192.0.2.1")), shown);
    }

    @Test
    void cancelledRoleQuestionLeavesNoModelAndNoPanel() {
        // A null role is what the module gets when the role question is cancelled.
        velviTia.ENodeModule module = ModuleFixture.newModule(new HostPlatform(), 1, null);
        assertNull(ModuleFixture.mainModel(module));
        assertNull(module.getPanel());
    }

    /** Moves the module's node under ETH1 of the device as the host does; the refusal's message, or null. */
    private static String move(HostPlatform host, velviTia.ENodeModule module, int device) {
        ENodeTreeNode node = module.getTreeNode();
        ENodeTreeNode from = node.getParent();
        // The node is taken out first, as a move does; the tree model checks the rule when the
        // node is inserted under the new port.
        host.treeModel.removeNodeFromParent(node);
        try {
            host.treeModel.insertNodeInto(node, host.port(device), 0);
            return null;
        } catch (ENodeRuntimeException ex) {
            // On refusal the node goes back under its old parent at index 0, so the test can check
            // that it stayed there.
            host.treeModel.insertNodeInto(node, from, 0);
            return ex.getErrorMessages().get(0).getCustomMessage();
        }
    }

    /** A client and a server share device 1; a move to a device that has the role is refused. */
    @Test
    void moveIsRefusedWhereItsRoleExistsAndKeptElsewhere() {
        HostPlatform host = new HostPlatform();
        ModuleFixture.newModule(host, 1, CLIENT);
        velviTia.ENodeModule server = ModuleFixture.newModule(host, 1, SERVER);
        assertEquals("IEC 61850 Server", server.getTreeNode().getText());
        velviTia.ENodeModule client = ModuleFixture.newModule(host, 2, CLIENT);

        // Device 1 already has a client, so the second client is refused and stays on device 2.
        assertEquals(message("CLIENT"), move(host, client, 1));
        assertSame(host.port(2), client.getTreeNode().getParent());
        // Device 2 had no server, so this move is kept, and device 2 now has one.
        assertNull(move(host, server, 2));
        assertSame(host.port(2), server.getTreeNode().getParent());
        velviTia.ENodeModule newServer = ModuleFixture.newModule(host, 1, SERVER);
        assertEquals(message("SERVER"), move(host, newServer, 2));
        assertSame(host.port(1), newServer.getTreeNode().getParent());
    }

    /** A loaded project meets the rule in initialise: a client and a server load, two servers do not. */
    @Test
    void loadedProjectWithTwoServersOnOneDeviceIsRefused() {
        HostPlatform host = new HostPlatform();
        ModuleFixture.newModule(host, 1, SERVER);
        ModuleFixture.newModule(host, 2, SERVER);
        Document project = HostExample.saveProject(host);
        NodeList modules = project.getDocumentElement().getElementsByTagName("Module");
        ((Element) modules.item(1)).setAttribute("device", "1");
        ENodeRuntimeException refused = assertThrows(ENodeRuntimeException.class,
                () -> HostExample.openProject(new HostPlatform(), project));
        assertEquals(message("SERVER"), refused.getMessage());
        ((Element) ((Element) modules.item(1)).getElementsByTagName("Save").item(0)).setAttribute("Client", "true");
        List<IENodeModule> loaded = HostExample.openProject(new HostPlatform(), project);
        assertEquals(2, loaded.size());
        assertSame(loaded.get(0).getTreeNode().getParent(), loaded.get(1).getTreeNode().getParent());
    }
}

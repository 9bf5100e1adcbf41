/*
 * Builds projects in a host, ticks points in the modules' trees and runs the host's generate step
 * into a temporary folder. Each produced file is then read back: the SCL copy with its private
 * objects and address, the little-endian binary ACT, PRM and ORT files, and the INI text. Every
 * test expects generate to return an empty error list, except the one that checks the errors.
 * Helpers index XML elements by the enclosing DAI name or by P type, asserting that each key
 * appears once. The Bin reader walks a file field by field and ends by checking that no bytes are
 * left.
 */
package iec61850;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.IENodeDataPointIdentifier;
import enode.common.error.ENodeErrorMessage;
import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleClientServerType;
import enode.host.HostExample;
import enode.host.HostPlatform;
import iec61850.resources.ABundleLocator;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Generate configuration files through the host example, read back. */
class GenerateTest {

    @TempDir
    Path dir;

    @Test
    void serverWritesSclWithPrivatesActPrmAndIni() throws Exception {
        // The host reads the device address from these properties when it is built; they are
        // cleared in finally so other tests see the defaults.
        System.setProperty("host.ip", "192.168.5.10");
        System.setProperty("host.subnet", "255.255.255.0");
        System.setProperty("host.gateway", "192.168.5.1");
        HostPlatform host;
        try {
            host = newHost();
        } finally {
            System.clearProperty("host.ip");
            System.clearProperty("host.subnet");
            System.clearProperty("host.gateway");
        }
        velviTia.ENodeModule server = module(host, 1, ENodeModuleClientServerType.SERVER, "server_simple.cid");
        ModuleFixture.tick(server.getPanel(), "ServerIED", "GenericIO", "GGIO1", "Ind1", "stVal");

        assertEquals(new ArrayList<>(), HostExample.generate(host, dir.toFile()));
        // Output goes into one folder per device, with XML, BIN and CFG subfolders.
        Path out = dir.resolve("Device 1");
        Element scl = XMLHelper.readFile(out.resolve("XML/Server1.cid_server_simple.cid").toFile(), false).getDocumentElement();
        IENodeDataPointIdentifier id = host.points.get(0).getID();
        Map<String, Element> objects = objects(scl, "SystemCorp:Object");
        // Ticking stVal gives three objects, for stVal, q and t, each naming the same point and
        // differing only in Field.
        assertEquals(3, objects.size());
        for (String[] daiField : new String[][]{{"stVal", "Data"}, {"q", "Status"}, {"t", "Time"}}) {
            Element object = objects.get(daiField[0]);
            // An empty CommandPort means the attribute is absent or empty, since getAttribute
            // gives an empty string for both.
            assertEquals(Arrays.asList("" + id.getDeviceID(), "" + id.getObjectClass(), "" + id.getMappingObjectNumber(),
                    "Pump1Status", "255", daiField[1], ""), attributes(object, "CFENo", "Class", "Number", "Name", "Offset",
                    "Field", "CommandPort"));
        }
        Map<String, String> address = address(scl);
        assertEquals(Arrays.asList("192.168.5.10", "255.255.255.0", "192.168.5.1"),
                Arrays.asList(address.get("IP"), address.get("IP-SUBNET"), address.get("IP-GATEWAY")));

        ENodeInformationADHApplication app = host.getENodeInformationMiviRa(server);
        // The fields are read in the order they are written, so adding, removing or resizing a
        // field shifts the rest and makes end() fail.
        Bin act = new Bin(out.resolve("BIN/61850AC1.ACT"));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(act.u16(), act.u8()));
        // Text fields have a fixed width: field() pads the expected string with zero bytes or cuts
        // it to that width.
        assertEquals(field(app.getName(), 32), act.text(32));
        assertEquals(field(app.getDescription(), 64), act.text(64));
        assertEquals(1, act.u8());
        assertEquals(field("192.168.5.10", 16), act.text(16));
        assertEquals(Arrays.asList(app.getConsumerPort(), app.getCommandPort(), 4000), Arrays.asList(act.u16(), act.u16(), act.u16()));
        assertEquals(app.getApplicationClass(), act.u8());
        assertEquals(app.getApplicationID(), act.u16());
        // clock sync priority 1: the server is its device's first time sync source
        assertEquals(Arrays.asList(1, app.getLED(), 1, 0, 1, 0, 4), Arrays.asList(act.u8(), act.u8(), act.u8(), act.u8(), act.u8(), act.u8(), act.u8()));
        assertEquals(field("1.2.3.4", 16), act.text(16));
        assertEquals(Arrays.asList(8, 0), Arrays.asList(act.u8(), act.u8()));
        assertEquals(10000, act.u32());
        // end() proves the file is exactly as long as the fields read.
        act.end();

        Bin prm = new Bin(out.resolve("BIN/61850SV1s.PRM"));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(prm.u16(), prm.u16()));
        assertEquals(field(server.getTreeNode().getText(), 32), prm.text(32));
        // The PRM names the generated XML file in a 32-byte field.
        assertEquals(field("Server1.cid_server_simple.cid", 32), prm.text(32));
        assertEquals(0, prm.u8());
        prm.end();

        // The final empty string means the file ends with an empty line.
        assertEquals(Arrays.asList("[iec61850_server]", "Command_Timeout=3000", "iec61850Edition=1", "indexedReportingFalse=0",
                "exceptionCodeResp=0", "exceptionDataValue=0", "supportMapBooleanToMbRegisterBit=0", ""),
                Files.readAllLines(out.resolve("CFG/IEC61850.INI")));
    }

    @Test
    void clientWritesOrtEntryForEachPointAndLink() throws Exception {
        HostPlatform host = newHost();
        velviTia.ENodeModule client = module(host, 2, ENodeModuleClientServerType.CLIENT, "generate_client.scd");
        ModuleFixture.tick(client.getPanel(), "RemoteIED", "IO", "GGIO1", "Ind1", "stVal");
        ModuleFixture.tick(client.getPanel(), "RemoteIED", "IO", "GGIO1", "SPCSO1", "Oper", "ctlVal");

        // generated twice, as users do: the client's address must not pile up
        assertEquals(new ArrayList<>(), HostExample.generate(host, dir.toFile()));
        assertEquals(new ArrayList<>(), HostExample.generate(host, dir.toFile()));
        Path out = dir.resolve("Device 2");
        ENodeInformationADHApplication app = host.getENodeInformationMiviRa(client);
        Element scl = XMLHelper.readFile(out.resolve("XML/Client1.cid_generate_client.scd").toFile(), false).getDocumentElement();
        // Only the first Address is read; address() fails if a P type appears twice, which is how
        // a pile-up after two runs would show.
        Map<String, String> address = address((Element) scl.getElementsByTagName("Address").item(0));
        assertEquals(Arrays.asList("127.0.0.1", "255.0.0.0", "0.0.0.0"),
                Arrays.asList(address.get("IP"), address.get("IP-SUBNET"), address.get("IP-GATEWAY")));
        Map<String, Element> objects = objects(scl, "SystemCorp:Object");
        assertEquals(Arrays.asList("Data", "Status", "Time", "Operate"), Arrays.asList(objects.get("stVal").getAttribute("Field"),
                objects.get("q").getAttribute("Field"), objects.get("t").getAttribute("Field"), objects.get("ctlVal").getAttribute("Field")));
        assertEquals("" + app.getCommandPort(), objects.get("ctlVal").getAttribute("CommandPort"));
        // Only the command point carries CommandPort, and it has no Offset.
        assertFalse(objects.get("stVal").hasAttribute("CommandPort"));
        assertFalse(objects.get("ctlVal").hasAttribute("Offset"));

        Bin act = new Bin(out.resolve("BIN/IEC61850ClientACT.ACT"));
        // Reading starts at byte 131, past the header, and checks only the last 32-byte field.
        act.at = 131; // the header is the same as a server's
        assertEquals(field("Client1.cid_generate_client.scd", 32), act.text(32));
        act.end();

        // The ORT file is named after the application ID, and the PRM names it.
        String ort = "61850ClientORT_" + app.getApplicationID();
        Bin prm = new Bin(out.resolve("BIN/IEC61850CLIENTs.PRM"));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(prm.u16(), prm.u16()));
        assertEquals(field(ort, 32), prm.text(32));
        prm.end();

        ENodeDataPoint stVal = host.points.get(1);
        ENodeDataPoint ctlVal = host.points.get(2);
        List<List<Integer>> expected = new ArrayList<>();
        expected.add(entry(stVal, 0, app, IEC61850FunctionType.DATA));
        expected.add(entry(stVal, 0, app, IEC61850FunctionType.QUALITY));
        expected.add(entry(stVal, 0, app, IEC61850FunctionType.TIMESTAMP));
        // The monitoring point gives Data, Quality and Timestamp entries with command flag 0; the
        // control point gives one Operate entry with flag 1.
        expected.add(entry(ctlVal, 1, app, IEC61850FunctionType.OPERATE));
        Bin bin = new Bin(out.resolve("BIN/" + ort + ".BIN"));
        List<List<Integer>> entries = new ArrayList<>();
        // A 16-bit count comes first, then 8 bytes per entry: u8, u8, u16, u8, u16, u8.
        for (int count = bin.u16(); count > 0; count--) {
            entries.add(Arrays.asList(bin.u8(), bin.u8(), bin.u16(), bin.u8(), bin.u16(), bin.u8()));
        }
        bin.end();
        assertEquals(expected, entries);

        assertEquals(Arrays.asList("[iec61850_client]", "mmsScanInterval=5000", "iec61850Edition=1", "indexedReportingFalse=0",
                "asn1BerBooleanTrue=1", ""), Files.readAllLines(out.resolve("CFG/IEC61850.INI")));
    }

    @Test
    void zipCidFileHoldsTheSclAsOneEntry() throws Exception {
        HostPlatform host = newHost();
        velviTia.ENodeModule server = module(host, 1, ENodeModuleClientServerType.SERVER, "server_simple.cid");
        ModuleFixture.tick(server.getPanel(), "ServerIED", "GenericIO", "GGIO1", "Ind1", "stVal");
        ModuleFixture.mainModel(server).serverSettingsHandler.getPanelContents().setIsZipCid(true);
        velviTia.ENodeModule client = module(host, 2, ENodeModuleClientServerType.CLIENT, "generate_client.scd");
        ModuleFixture.tick(client.getPanel(), "RemoteIED", "IO", "GGIO1", "Ind1", "stVal");
        ModuleFixture.mainModel(client).clientSettingsHandler.getPanelContents().setIsZipCid(true);

        assertEquals(new ArrayList<>(), HostExample.generate(host, dir.toFile()));
        for (String device_scl : new String[]{"Device 1/XML/Server1.cid_server_simple.cid", "Device 2/XML/Client1.cid_generate_client.scd"}) {
            File xml = dir.resolve(device_scl).toFile();
            // With zipping on, the XML folder holds only the ZIP, named after the XML file plus
            // .ZIP.
            assertEquals(Arrays.asList(xml.getName() + ".ZIP"), Arrays.asList(xml.getParentFile().list()));
            try (ZipFile zip = new ZipFile(new File(xml.getPath() + ".ZIP"))) {
                List<? extends ZipEntry> entries = java.util.Collections.list(zip.entries());
                assertEquals(1, entries.size());
                assertEquals(xml.getName(), entries.get(0).getName());
                // A default factory is not namespace aware, so prefixed tag names such as the
                // object tag match by their full text.
                Element scl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(entries.get(0)))
                        .getDocumentElement();
                // The ticked stVal gives three objects, for the server and for the client alike.
                assertEquals(3, objects(scl, "SystemCorp:Object").size());
            }
        }
    }

    @Test
    void serverWithoutReferenceAndClientWithoutPointAreReported() throws Exception {
        HostPlatform host = newHost();
        module(host, 1, ENodeModuleClientServerType.SERVER, "server_simple.cid");
        module(host, 2, ENodeModuleClientServerType.CLIENT, "generate_client.scd");

        List<String> messages = new ArrayList<>();
        for (ENodeErrorMessage message : HostExample.generate(host, dir.toFile())) {
            messages.add(message.getCustomMessage());
        }
        ResourceBundle bundle = ABundleLocator.getResourceBundle();
        // Modules with nothing ticked are reported rather than failed: the server first, then the
        // client, each with its own message.
        assertEquals(Arrays.asList(bundle.getString("THERE IS NO REFERENCE"), bundle.getString("THERE IS NO COMMAND")), messages);
    }

    /** Only an ExtRef whose internal address is in the local IED gets a SystemCorp_Generic element. */
    @Test
    void genericPrivateOnlyForExtRefThatResolves() throws Exception {
        HostPlatform host = newHost();
        velviTia.ENodeModule server = module(host, 1, ENodeModuleClientServerType.SERVER, "generate_goose.cid");
        ModuleFixture.tick(server.getPanel(), "ServerIED", "GenericIO", "GGIO1", "Ind1", "stVal");

        assertEquals(new ArrayList<>(), HostExample.generate(host, dir.toFile()));
        Path out = dir.resolve("Device 1");
        Element scl = XMLHelper.readFile(out.resolve("XML/Server1.cid_generate_goose.cid").toFile(), false).getDocumentElement();
        String tag = "SystemCorp_Generic:GenericPrivateObject";
        // The document holds exactly one generic object, and it sits under the second IED's stVal
        // DAI.
        assertEquals(1, objects(scl, tag).size());
        Element peer = (Element) scl.getElementsByTagName("IED").item(1);
        Map<String, Element> generic = objects(peer, tag);
        assertEquals(Arrays.asList("0", "0", "0", "0", "0"), attributes(generic.get("stVal"), "Field1", "Field2", "Field3", "Field4", "Field5"));
        Bin prm = new Bin(out.resolve("BIN/61850SV1s.PRM"));
        // Byte 68 comes right after the PRM's two 16-bit numbers and two 32-byte texts
        // (2+2+32+32); the plain server test reads this same byte as 0.
        prm.at = 68;
        assertEquals(1, prm.u8()); // GOOSE subscription enabled
    }

    private HostPlatform newHost() throws IOException {
        HostPlatform host = new HostPlatform();
        host.loadPointsFile(new File("src/test/resources/scl/generate_points.txt"));
        // The chooser always takes the first point offered, which makes the mapped point names and
        // IDs repeatable.
        host.pointChooser = (module, offered) -> offered.get(0);
        return host;
    }

    private velviTia.ENodeModule module(HostPlatform host, int device, ENodeModuleClientServerType role, String scl) throws IOException {
        velviTia.ENodeModule module = ModuleFixture.newModule(host, device, role);
        // Each device's SCL is copied into its own in<device> folder before loading.
        ModuleFixture.browse(module, ModuleFixture.scl(scl, Files.createDirectories(dir.resolve("in" + device))));
        return module;
    }

    /** The objects of the Private elements, by the name of the DAI holding them. */
    private static Map<String, Element> objects(Element scl, String tag) {
        Map<String, Element> objects = new HashMap<>();
        NodeList list = scl.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element object = (Element) list.item(i);
            // The key is the name attribute of the element two levels up; a non-null result from
            // put means a duplicate name and fails the test.
            assertNull(objects.put(((Element) object.getParentNode().getParentNode()).getAttribute("name"), object));
        }
        return objects;
    }

    /** The P values by type; each type once. */
    private static Map<String, String> address(Element scope) {
        Map<String, String> address = new HashMap<>();
        NodeList ps = scope.getElementsByTagName("P");
        for (int i = 0; i < ps.getLength(); i++) {
            assertNull(address.put(((Element) ps.item(i)).getAttribute("type"), ps.item(i).getTextContent()));
        }
        return address;
    }

    private static List<String> attributes(Element element, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            values.add(element.getAttribute(name));
        }
        return values;
    }

    private static List<Integer> entry(ENodeDataPoint point, int isCommand, ENodeInformationADHApplication app, IEC61850FunctionType function) {
        IENodeDataPointIdentifier id = point.getID();
        // The function is written as its enum ordinal, so reordering the constants changes the
        // expected bytes.
        return Arrays.asList(id.getDeviceID(), id.getObjectClass(), id.getMappingObjectNumber(), isCommand, app.getCommandPort(),
                function.ordinal());
    }

    /** The text as a fixed field: cut or padded with zero bytes. */
    private static String field(String text, int length) {
        // For example, abc at length 5 becomes abc followed by two zero bytes; ISO-8859-1 maps
        // each char to exactly one byte.
        return new String(Arrays.copyOf(text.getBytes(ISO_8859_1), length), ISO_8859_1);
    }

    /** Reads a binary file back byte by byte, numbers lowest byte first. */
    private static final class Bin {
        final byte[] bytes;
        /**
         * Index of the next byte to read; a test may set it to skip a block.
         */
        int at;

        Bin(Path file) throws IOException {
            bytes = Files.readAllBytes(file);
        }

        int u8() {
            // The mask turns Java's signed byte into a value from 0 to 255.
            return bytes[at++] & 0xFF;
        }

        int u16() {
            // Operands are evaluated left to right, so the first byte read is the low one: the
            // bytes 0x34 then 0x12 give 0x1234.
            return u8() | u8() << 8;
        }

        long u32() {
            // The cast to long keeps a high half of 0x8000 or more from turning the result
            // negative.
            return u16() | (long) u16() << 16;
        }

        String text(int length) {
            // The cursor moves first, so the string is taken from the old position, at - length.
            at += length;
            return new String(bytes, at - length, length, ISO_8859_1);
        }

        void end() {
            assertEquals(bytes.length, at, "bytes left over");
        }
    }
}

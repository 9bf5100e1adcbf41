// Stand-in for the host platform: the part of the host that a module talks to. It holds the device
// tree (devices > Ethernet ports > modules), gives the modules their application and device
// settings, answers their events (accepts new points and gives them IDs, drops removed points,
// lets the user pick a point for a mapping, accepts LOGIN, removes a module on DELETE_REQUEST,
// prints log events), and writes and reads data points in the project XML.
package enode.host;

import enode.common.comport.ENodeEthernet;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPoint;
import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.datapoint.ENodeDataPointID;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.events.ENodeModuleDataPointAddEvent;
import enode.common.events.ENodeModuleDataPointAddMappingEvent;
import enode.common.events.ENodeModuleDataPointRemoveEvent;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleLogEvent;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.ENodeInformationADHApplication;
import enode.common.interfac.ENodeModuleInformation;
import enode.common.interfac.IENodeDesignerPlatformInformation;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.interfac.IENodeModuleGlobalSettings;
import enode.common.interfac.IENodeModuleRestrictions;
import enode.common.treenode.ENodeTreeNode;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HostPlatform implements ENodeModuleEventListener, IENodeDesignerPlatformInformation, IENodeModuleConfigurer {

    public final ENodeTreeNode root = ENodeTreeNode.newDevice("Devices");
    public final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    /** Every point the host accepted, of every module, and those of the points file. */
    public final List<ENodeDataPoint> points = new ArrayList<>();
    /** Picks one of the offered points for a mapping; null means none. Tests may replace it. */
    public BiFunction<IENodeModule, List<ENodeDataPoint>, ENodeDataPoint> pointChooser = (module, offered) -> {
        List<String> labels = offered.stream().map(p -> p.getOwnerModule().getENodeModuleInformation().getMenuName()
                + ": " + p.getTagName() + " (" + p.getDataType() + ")").collect(Collectors.toList());
        Object chosen = JOptionPane.showInputDialog(null, "Point to map to " + module.getENodeModuleInformation().serverTagName,
                "Map a point", JOptionPane.QUESTION_MESSAGE, null, labels.toArray(), labels.isEmpty() ? null : labels.get(0));
        return chosen == null ? null : offered.get(labels.indexOf(chosen));
    };
    public final Map<IENodeModule, IENodeModuleRestrictions> restrictions = new HashMap<>();
    public final Map<IENodeModule, IENodeModuleGlobalSettings> globalSettings = new HashMap<>();
    private final Map<IENodeModule, ENodeInformationADHApplication> applications = new HashMap<>();
    private final Map<ENodeTreeNode, ENodeDeviceSettings> deviceSettings = new HashMap<>();
    private final Map<String, IENodeModule> otherModules = new HashMap<>();
    private final Map<ENodeDataPointReference, String> unlinkedReferences = new LinkedHashMap<>();
    private int nextObjectNumber = 1;

    public HostPlatform() {
        root.setTreeModel(treeModel);
        for (int device = 1; device <= 2; device++) {
            ENodeTreeNode deviceNode = ENodeTreeNode.newDevice("Device " + device);
            ENodeEthernet ethernet = new ENodeEthernet(System.getProperty("host.ip", "127.0.0.1"),
                    System.getProperty("host.subnet", "255.0.0.0"), System.getProperty("host.gateway", "0.0.0.0"));
            deviceNode.add(ENodeTreeNode.newPort("ETH1", ethernet));
            root.add(deviceNode);
            deviceSettings.put(deviceNode, new ENodeDeviceSettings(device, ethernet, 4000, new ArrayList<>()));
        }
        treeModel.reload();
    }

    /** The ETH1 port of device 1 or 2. */
    public ENodeTreeNode port(int device) {
        return (ENodeTreeNode) root.getChildAt(device - 1).getChildAt(0);
    }

    /** Joins a new module as the host does: settings, listener, tree node under the port. */
    public void addModule(IENodeModule module, ENodeTreeNode port) {
        restrictions.put(module, module.getDefaultModuleRestrictions());
        module.setModuleRestrictions(restrictions.get(module));
        globalSettings.put(module, module.getDefaultModuleGlobalSettings());
        module.setModuleGlobalSettings(globalSettings.get(module));
        module.addENodeModuleEventListener(this);
        treeModel.insertNodeInto(module.getTreeNode(), port, port.getChildCount());
        module.informENodeDesignerSettingsChanged(this, true, false);
    }

    public void removeModule(IENodeModule module) {
        if (module.getTreeNode().getParent() != null) {
            treeModel.removeNodeFromParent(module.getTreeNode());
        }
        module.removeENodeModuleEventListener(this);
        applications.remove(module);
        restrictions.remove(module);
        globalSettings.remove(module);
    }

    /** The modules in the tree, in tree order. */
    public List<IENodeModule> modules() {
        List<IENodeModule> modules = new ArrayList<>();
        for (java.util.Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            IENodeModule module = ((ENodeTreeNode) e.nextElement()).getENodeModule();
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    /** Reads the points of other modules, one a line: module; tag; data type; exchange type; function type. */
    public void loadPointsFile(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] field = line.split(";");
            if (field.length < 5) {
                continue;
            }
            ENodeDataPoint point = new ENodeDataPoint(otherModule(field[0].trim()), field[1].trim(),
                    ENodeDataPointExchangeType.valueOf(field[3].trim()), ENodeDataPointDataType.fromDisplayName(field[2].trim()));
            point.setFunctiontype(Integer.parseInt(field[4].trim()));
            accept(point, 0);
        }
    }

    /** A module of another kind, known to the host only by its name. */
    private IENodeModule otherModule(String name) {
        return otherModules.computeIfAbsent(name, n -> {
            ENodeModuleInformation information = ENodeModuleInformation.newMiviRaInformation(n, 1, null,
                    new ArrayList<>(), false, new ArrayList<>(), false, 0);
            return (IENodeModule) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IENodeModule.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getENodeModuleInformation": return information;
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return n;
                        }
                    });
        });
    }

    private void accept(ENodeDataPoint point, int deviceID) {
        point.setID(new ENodeDataPointID(deviceID, point.isData() ? 1 : 2, nextObjectNumber++));
        points.add(point);
    }

    private int deviceID(IENodeModule module) {
        return getENodeDeviceSettings(module).getDeviceID();
    }

    @Override
    public void ENodeModuleEventOccured(ENodeModuleEvent event) {
        IENodeModule module = event.getSource();
        switch (event.getEventType()) {
            case DATA_POINT_ADD:
                for (AENodeDataPoint point : ((ENodeModuleDataPointAddEvent) event).getPointList()) {
                    accept(point.asRealPoint(), deviceID(module));
                }
                event.setAccepted(true);
                break;
            case DATA_POINT_REMOVE:
                for (AENodeDataPoint point : ((ENodeModuleDataPointRemoveEvent) event).getPointList()) {
                    point.removeAllMapping();
                    points.remove(point);
                }
                event.setAccepted(true);
                break;
            case DATA_POINT_ADD_MAPPING:
                ENodeModuleDataPointAddMappingEvent mapping = (ENodeModuleDataPointAddMappingEvent) event;
                List<ENodeDataPoint> offered = points.stream()
                        .filter(p -> p.getOwnerModule() != module && mapping.getAcceptableReferencablePoints().apply(p))
                        .collect(Collectors.toList());
                ENodeDataPoint chosen = pointChooser.apply(module, offered);
                if (chosen != null) {
                    ENodeDataPointReference reference = new ENodeDataPointReference(module, mapping.getAcceptableReferencablePoints());
                    reference.setServerTagName(module.getENodeModuleInformation().serverTagName);
                    reference.setServerDataType(module.getENodeModuleInformation().serverDataType);
                    reference.setReference(chosen);
                    List<AENodeDataPoint> references = new ArrayList<>();
                    references.add(reference);
                    mapping.setNewReferences(references);
                    event.setAccepted(true);
                }
                break;
            case LOGIN:
                event.setAccepted(true);
                break;
            case DELETE_REQUEST:
                removeModule(module);
                event.setAccepted(true);
                break;
            case LOG:
                ENodeModuleLogEvent log = (ENodeModuleLogEvent) event;
                System.out.println("[" + log.getLevel() + "] " + module + " " + log.getMessage());
                if (log.getThrown() != null) {
                    log.getThrown().printStackTrace(System.out);
                }
                break;
            default:
                break;
        }
    }

    // IENodeDesignerPlatformInformation

    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public ENodeDeviceSettings getENodeDeviceSettings(IENodeModule module) {
        ENodeDeviceSettings settings = deviceSettings.get(module.getTreeNode().getDeviceAncestor());
        settings.getTimeSyncSources().clear();
        for (IENodeModule other : modules()) {
            if (other.getENodeModuleInformation().isCanActAsTimeSync()
                    && other.getTreeNode().getDeviceAncestor() == module.getTreeNode().getDeviceAncestor()) {
                settings.getTimeSyncSources().add(other);
            }
        }
        return settings;
    }

    @Override
    public ENodeInformationADHApplication getENodeInformationMiviRa(IENodeModule module) {
        return applications.computeIfAbsent(module, m -> {
            int applicationID = applications.size() + 1;
            return new ENodeInformationADHApplication(m.getENodeModuleInformation().getMenuName(),
                    "IEC 61850 application " + applicationID, 3000 + applicationID, 0, 18, applicationID, applicationID);
        });
    }

    // IENodeModuleConfigurer

    @Override
    public Element saveDataPoint(AENodeDataPoint point, Document document, Element into) {
        into.setAttribute("real", "" + point.isRealPoint());
        into.setAttribute("tag", point.getTagName());
        into.setAttribute("description", point.getDescription());
        if (point.isRealPoint()) {
            into.setAttribute("dataType", point.getDataType().name());
            into.setAttribute("exchangeType", point.getExchangeType().name());
            into.setAttribute("id", point.asRealPoint().getPointIdentifier());
        } else {
            ENodeDataPointReference reference = point.asReference();
            into.setAttribute("serverTagName", reference.getServerTagName());
            into.setAttribute("serverDataType", reference.getServerDataType());
            into.setAttribute("reference", reference.getReference() == null ? "" : reference.getPointIdentifier());
        }
        return into;
    }

    @Override
    public AENodeDataPoint loadDataPointSkeleton(Element element, IENodeModule owner) {
        if (Boolean.parseBoolean(element.getAttribute("real"))) {
            ENodeDataPoint point = new ENodeDataPoint(owner, element.getAttribute("tag"),
                    ENodeDataPointExchangeType.valueOf(element.getAttribute("exchangeType")),
                    ENodeDataPointDataType.valueOf(element.getAttribute("dataType")));
            point.setDescription(element.getAttribute("description"));
            String[] id = element.getAttribute("id").split("\\.");
            point.setID(new ENodeDataPointID(Integer.parseInt(id[0]), Integer.parseInt(id[1]), Integer.parseInt(id[2])));
            nextObjectNumber = Math.max(nextObjectNumber, Integer.parseInt(id[2]) + 1);
            points.add(point);
            return point;
        }
        ENodeDataPointReference reference = new ENodeDataPointReference(owner, p -> true);
        reference.setServerTagName(element.getAttribute("serverTagName"));
        reference.setServerDataType(element.getAttribute("serverDataType"));
        unlinkedReferences.put(reference, element.getAttribute("reference"));
        return reference;
    }

    /** Links the loaded references to the points they refer to, once every module is loaded. */
    public void linkLoadedReferences() {
        for (Map.Entry<ENodeDataPointReference, String> entry : unlinkedReferences.entrySet()) {
            for (ENodeDataPoint point : points) {
                if (point.getPointIdentifier().equals(entry.getValue())) {
                    entry.getKey().setReference(point);
                }
            }
        }
        unlinkedReferences.clear();
    }
}

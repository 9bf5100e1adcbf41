// Stand-in for the host program: a short example that starts the module as the host would. A
// window shows the device tree (two devices, each with an Ethernet port ETH1 holding modules) and
// the selected module's panel; the File menu creates, saves, opens, generates, reports and moves
// modules. An optional argument names a points file of other modules (see HostPlatform).
package enode.host;

import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;
import iec61850.ENodeModuleIEC61850;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HostExample {

    private final JFrame frame = new JFrame("Host example");
    private final JPanel modulePanel = new JPanel(new BorderLayout());
    private final JLabel messages = new JLabel(" ");
    private final String pointsFile;
    private HostPlatform host;
    private JTree tree;

    public HostExample(String pointsFile) {
        this.pointsFile = pointsFile;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new HostExample(args.length > 0 ? args[0] : null).start());
    }

    private void start() {
        JMenu file = new JMenu("File");
        item(file, "New IEC 61850 module", this::newModule);
        item(file, "Open project", this::openProject);
        item(file, "Save project", this::saveProject);
        item(file, "Generate configuration files", this::generate);
        item(file, "Points report", this::pointsReport);
        item(file, "Move module to the other device's port", this::moveModule);
        item(file, "Exit", () -> System.exit(0));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        frame.setJMenuBar(menuBar);
        tree = new JTree();
        tree.setRootVisible(false);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, hasFocus);
                if (!(value instanceof ENodeTreeNode)) {
                    return this;
                }
                List<String> warnings = ((ENodeTreeNode) value).getENodeUserMessageHandler().getMessages();
                setText(((ENodeTreeNode) value).getText() + (warnings.isEmpty() ? "" : "  (" + String.join(", ", warnings) + ")"));
                return this;
            }
        });
        tree.addTreeSelectionListener(e -> showSelected());
        newHost();
        modulePanel.add(messages, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), modulePanel);
        split.setDividerLocation(220);
        frame.add(split);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1200, 800);
        frame.setVisible(true);
    }

    private void newHost() {
        host = new HostPlatform();
        if (pointsFile != null) {
            try {
                host.loadPointsFile(new File(pointsFile));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(frame, "Points file: " + ex);
            }
        }
        host.treeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { tree.repaint(); }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { showSelected(); }
            public void treeStructureChanged(TreeModelEvent e) { }
        });
        tree.setModel(host.treeModel);
        expandRows();
    }

    /** Expands every row, nested ones included (the row count grows as rows open). */
    private void expandRows() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    private static void item(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    private ENodeTreeNode selected() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (ENodeTreeNode) path.getLastPathComponent();
    }

    private void showSelected() {
        ENodeTreeNode node = selected();
        modulePanel.removeAll();
        modulePanel.add(messages, BorderLayout.NORTH);
        IENodeModule module = node == null || node.getParent() == null ? null : node.getENodeModule();
        if (module != null && module.getPanel() != null) {
            modulePanel.add(module.getPanel(), BorderLayout.CENTER);
            List<String> warnings = node.getENodeUserMessageHandler().getMessages();
            messages.setText(warnings.isEmpty() ? " " : String.join("  ", warnings));
            node.getENodeUserMessageHandler().setChangeListener(() -> {
                tree.repaint();
                messages.setText(String.join("  ", node.getENodeUserMessageHandler().getMessages()) + " ");
            });
        } else {
            messages.setText(" ");
        }
        modulePanel.revalidate();
        modulePanel.repaint();
    }

    /** The port that is selected or holds the selection; ETH1 of device 1 otherwise. */
    private ENodeTreeNode selectedPort() {
        for (ENodeTreeNode node = selected(); node != null; node = node.getParent()) {
            if (node.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT) {
                return node;
            }
            if (node.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE && node.getParent() != null) {
                return (ENodeTreeNode) node.getChildAt(0);
            }
        }
        return host.port(1);
    }

    private void newModule() {
        IENodeModule module = new velviTia.ENodeModule();
        host.addModule(module, selectedPort());
        module.initialise();
        if (module.getPanel() == null) {
            host.removeModule(module);
        } else {
            host.treeModel.nodeChanged(module.getTreeNode());
            tree.setSelectionPath(new TreePath(module.getTreeNode().getPath()));
        }
    }

    private void moveModule() {
        ENodeTreeNode node = selected();
        if (node == null || node.getENodeModule() == null) {
            JOptionPane.showMessageDialog(frame, "Select a module first.");
            return;
        }
        ENodeTreeNode from = node.getParent();
        int index = from.getIndex(node);
        ENodeTreeNode to = host.port(from == host.port(1) ? 2 : 1);
        host.treeModel.removeNodeFromParent(node);
        try {
            host.treeModel.insertNodeInto(node, to, to.getChildCount());
        } catch (ENodeRuntimeException ex) {
            JOptionPane.showMessageDialog(frame, ex.getErrorMessages().get(0).getCustomMessage());
            host.treeModel.insertNodeInto(node, from, index);
        }
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    private File chooseFile(boolean save, boolean directories) {
        JFileChooser chooser = new JFileChooser(new File("."));
        if (directories) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        int answer = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private void saveProject() {
        File file = chooseFile(true, false);
        if (file != null) {
            XMLHelper.writeToFile(saveProject(host), file, false);
        }
    }

    /** Writes every module, with its restrictions and global settings, into one document. */
    public static Document saveProject(HostPlatform host) {
        Document document = XMLHelper.getNewDefaultDocument();
        Element project = document.createElement("Project");
        document.appendChild(project);
        for (IENodeModule module : host.modules()) {
            ((ENodeModuleIEC61850) module).saveModuleSetting();
            Element element = document.createElement("Module");
            element.setAttribute("device", "" + (host.root.getIndex(module.getTreeNode().getDeviceAncestor()) + 1));
            element.appendChild(module.saveToXMLElement(document, host));
            element.appendChild(host.restrictions.get(module).saveToXMLElement(document));
            element.appendChild(host.globalSettings.get(module).saveToXMLElement(document));
            project.appendChild(element);
        }
        return document;
    }

    private void openProject() {
        File file = chooseFile(false, false);
        if (file != null) {
            try {
                Document document = XMLHelper.readFile(file, false);
                newHost();
                openProject(host, document);
                expandRows();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(frame, ex.getMessage());
            }
        }
    }

    /** Creates and loads every module of the document, links the references, then initialises. */
    public static List<IENodeModule> openProject(HostPlatform host, Document document) {
        List<IENodeModule> modules = new ArrayList<>();
        for (Element element : XMLHelper.getElementChildrenWithTagName(document.getDocumentElement(), "Module")) {
            IENodeModule module = new velviTia.ENodeModule();
            host.addModule(module, host.port(Integer.parseInt(element.getAttribute("device"))));
            host.restrictions.get(module).loadFromXMLElement(XMLHelper.getElementChildren(element).get(1));
            host.globalSettings.get(module).loadFromXMLElement(XMLHelper.getElementChildren(element).get(2));
            module.loadFromXMLElement(XMLHelper.getChildElementByTagName(element, "Save"), host);
            modules.add(module);
        }
        host.linkLoadedReferences();
        for (IENodeModule module : modules) {
            module.initialise();
        }
        return modules;
    }

    private void generate() {
        File directory = chooseFile(true, true);
        if (directory == null) {
            return;
        }
        List<String> report = new ArrayList<>();
        for (ENodeErrorMessage message : generate(host, directory)) {
            report.add(message.getCustomMessage());
        }
        JOptionPane.showMessageDialog(frame, report.isEmpty() ? "Configuration files written to " + directory
                : String.join("\n", report));
    }

    /** Empties each device's folder, then generates every module's files into it. */
    public static List<ENodeErrorMessage> generate(HostPlatform host, File directory) {
        ENode.setGenerationDirectory(directory);
        List<ENodeErrorMessage> errors = new ArrayList<>();
        for (int device = 0; device < host.root.getChildCount(); device++) {
            ENodeTreeNode deviceNode = (ENodeTreeNode) host.root.getChildAt(device);
            deleteRecursively(new File(directory, ENodeHelper.generateValidFilenameString(deviceNode.getText())));
        }
        for (IENodeModule module : host.modules()) {
            File deviceDirectory = ENode.getLocalDeviceConfigurationDirectory(module, host.getENodeDeviceSettings(module));
            errors.addAll(module.generateConfigurationFiles(deviceDirectory, host));
        }
        return errors;
    }

    private static void deleteRecursively(File directory) {
        if (directory.exists()) {
            try (Stream<Path> walk = Files.walk(directory.toPath())) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private void pointsReport() {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (IENodeModule module : host.modules()) {
            ((ENodeModuleIEC61850) module).getAllPoints(rows);
        }
        String[] columns = {"Identifier", "Port", "Module", "Tag", "Path", "Data type", "Exchange type",
            "Function type", "CDC", "FC", "Source"};
        Object[][] cells = new Object[rows.size()][];
        for (int row = 0; row < rows.size(); row++) {
            cells[row] = rows.get(row).toArray();
        }
        JScrollPane table = new JScrollPane(new JTable(cells, columns));
        table.setPreferredSize(new java.awt.Dimension(1100, 300));
        JOptionPane.showMessageDialog(frame, table, "Points report", JOptionPane.PLAIN_MESSAGE);
    }
}

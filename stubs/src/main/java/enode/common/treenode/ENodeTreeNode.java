// Stand-in for the host platform API: a node of the host's device tree (device > communication
// port > module). Its text is a base name plus a custom name "(n)" that keeps it unique among
// siblings; it tells its listeners TREE_NODE_PARENT_CHANGED when it is put under another parent,
// and holds the user messages the host shows on it. Every node of the tree, the root included,
// is an ENodeTreeNode.
package enode.common.treenode;

import enode.common.comport.ENodeEthernet;
import enode.common.comport.IENodeCommunicationPort;
import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleEventHandler;
import enode.common.events.ENodeModuleEventListener;
import enode.common.events.ENodeModuleEventType;
import enode.common.interfac.IENodeModule;
import enode.common.usermessage.ENodeUserMessageHandler;
import java.awt.Image;
import java.util.HashSet;
import java.util.Set;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class ENodeTreeNode extends javax.swing.tree.DefaultMutableTreeNode {

    private final ENodeTreeNodeType type;
    private final IENodeModule module;
    private final IENodeCommunicationPort communicationPort;
    private final ENodeUserMessageHandler userMessageHandler = new ENodeUserMessageHandler();
    private final ENodeModuleEventHandler eventHandler = new ENodeModuleEventHandler();
    private String baseName;
    private String customName = "";
    private MutableTreeNode lastParent;
    private DefaultTreeModel treeModel;

    /** A module's node. */
    public ENodeTreeNode(String text, Image icon, IENodeModule module) {
        this(ENodeTreeNodeType.TREENODE_MODULE, text, module, null);
    }

    private ENodeTreeNode(ENodeTreeNodeType type, String baseName, IENodeModule module,
            IENodeCommunicationPort communicationPort) {
        this.type = type;
        this.baseName = baseName;
        this.module = module;
        this.communicationPort = communicationPort;
    }

    public static ENodeTreeNode newDevice(String baseName) {
        return new ENodeTreeNode(ENodeTreeNodeType.TREENODE_DEVICE, baseName, null, null);
    }

    public static ENodeTreeNode newPort(String baseName, ENodeEthernet port) {
        return new ENodeTreeNode(ENodeTreeNodeType.TREENODE_COMMUNICATION_PORT, baseName, null, port);
    }

    @Override
    public ENodeTreeNode getParent() {
        return (ENodeTreeNode) super.getParent();
    }

    /**
     * When the node gets a non-null parent other than its last one, the listeners get
     * TREE_NODE_PARENT_CHANGED at once. If a listener throws, the node is left without a parent
     * and the exception propagates, so the host can put the node back.
     */
    @Override
    public void setParent(MutableTreeNode newParent) {
        MutableTreeNode previous = lastParent;
        super.setParent(newParent);
        if (newParent != null && newParent != previous) {
            lastParent = newParent;
            try {
                eventHandler.fireENodeModuleEvent(
                        new ENodeModuleEvent(ENodeModuleEventType.TREE_NODE_PARENT_CHANGED, module, new Object[0]));
            } catch (RuntimeException ex) {
                super.setParent(null);
                lastParent = previous;
                throw ex;
            }
        }
    }

    /** The nearest device node at or above this one, or null. */
    public ENodeTreeNode getDeviceAncestor() {
        ENodeTreeNode node = this;
        while (node != null && node.type != ENodeTreeNodeType.TREENODE_DEVICE) {
            node = node.getParent();
        }
        return node;
    }

    public ENodeTreeNodeType getENodeTreeNodeType() {
        return type;
    }

    /** The module of a module node, else null. */
    public IENodeModule getENodeModule() {
        return module;
    }

    /** The port of a port node, else null. */
    public IENodeCommunicationPort getENodeCommunicationPort() {
        return communicationPort;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    /** Empty, or "(n)" when a sibling with the same base name came first. */
    public String getCustomName() {
        return customName;
    }

    public String getText() {
        return customName.isEmpty() ? baseName : baseName + " " + customName;
    }

    /**
     * Picks the custom name: empty if no sibling with the same base name has an empty one, else
     * the first of "(2)", "(3)", ... that no such sibling has.
     */
    public void triggerAutoName() {
        Set<String> used = new HashSet<>();
        ENodeTreeNode parent = getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                ENodeTreeNode sibling = (ENodeTreeNode) parent.getChildAt(i);
                if (sibling != this && sibling.baseName.equals(baseName)) {
                    used.add(sibling.customName);
                }
            }
        }
        String name = "";
        for (int n = 2; used.contains(name); n++) {
            name = "(" + n + ")";
        }
        customName = name;
    }

    /** Set on the root node by the host: the model that shows this tree. */
    public void setTreeModel(DefaultTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    /** Tells the model set on the root that this node changed, so it is redrawn. */
    public void triggerTreeUpdate() {
        DefaultTreeModel model = ((ENodeTreeNode) getRoot()).treeModel;
        if (model != null) {
            model.nodeChanged(this);
        }
    }

    /** The texts of the nodes from the root down to this one, joined with " > ". */
    public String getTreeLocationStringFull() {
        StringBuilder text = new StringBuilder();
        for (TreeNode node : getPath()) {
            if (text.length() > 0) {
                text.append(" > ");
            }
            text.append(node.toString());
        }
        return text.toString();
    }

    /** The device's text and this node's text, joined with " > ". */
    public String getTreeLocationStringConcise() {
        ENodeTreeNode device = getDeviceAncestor();
        if (device == null || device == this) {
            return getText();
        }
        return device.getText() + " > " + getText();
    }

    public ENodeUserMessageHandler getENodeUserMessageHandler() {
        return userMessageHandler;
    }

    public void addENodeModuleEventListener(ENodeModuleEventListener listener) {
        eventHandler.addENodeModuleEventListener(listener);
    }

    @Override
    public String toString() {
        return getText();
    }
}

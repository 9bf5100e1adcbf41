// Stand-in for the host platform API: the kinds of node in the host's device tree.
package enode.common.treenode;

public enum ENodeTreeNodeType {
    TREENODE_DEVICE,
    TREENODE_COMMUNICATION_PORT,
    TREENODE_MODULE
}

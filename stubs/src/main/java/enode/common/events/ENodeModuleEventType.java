// Stand-in for the host platform API: the kinds of event a module and its tree node send to the
// host's listeners.
package enode.common.events;

public enum ENodeModuleEventType {
    TREE_NODE_PARENT_CHANGED,
    DELETE_REQUEST,
    LOGIN,
    LOG,
    DATA_POINT_ADD,
    DATA_POINT_ADD_MAPPING,
    DATA_POINT_REMOVE
}

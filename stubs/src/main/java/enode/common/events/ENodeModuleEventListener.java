// Stand-in for the host platform API: receives the events of a module or of a tree node.
package enode.common.events;

public interface ENodeModuleEventListener {

    void ENodeModuleEventOccured(ENodeModuleEvent evt);
}

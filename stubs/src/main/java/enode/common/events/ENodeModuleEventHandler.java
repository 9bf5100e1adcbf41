// Stand-in for the host platform API: keeps a list of listeners and delivers each event to all of
// them synchronously, in the order they were added.
package enode.common.events;

import java.util.ArrayList;
import java.util.List;

public class ENodeModuleEventHandler {

    private final List<ENodeModuleEventListener> listeners = new ArrayList<>();

    public void addENodeModuleEventListener(ENodeModuleEventListener listener) {
        listeners.add(listener);
    }

    public void removeENodeModuleEventListener(ENodeModuleEventListener listener) {
        listeners.remove(listener);
    }

    /** Returns when every listener has handled the event; a listener's exception propagates. */
    public void fireENodeModuleEvent(ENodeModuleEvent event) {
        for (ENodeModuleEventListener listener : new ArrayList<>(listeners)) {
            listener.ENodeModuleEventOccured(event);
        }
    }
}

// Stand-in for the host platform API: an event from a module to the host. It starts not accepted;
// a listener accepts it with setAccepted and can read the additional objects the module attached.
package enode.common.events;

import enode.common.interfac.IENodeModule;

public class ENodeModuleEvent {

    private final ENodeModuleEventType eventType;
    private final IENodeModule source;
    private Object[] additionalObjects;
    private boolean accepted;

    public ENodeModuleEvent(ENodeModuleEventType eventType, IENodeModule source, Object[] additionalObjects) {
        this.eventType = eventType;
        this.source = source;
        this.additionalObjects = additionalObjects;
    }

    public ENodeModuleEventType getEventType() {
        return eventType;
    }

    public IENodeModule getSource() {
        return source;
    }

    public boolean wasAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Object[] getAdditionalObjects() {
        return additionalObjects;
    }

    public void setAdditionalObjects(Object[] additionalObjects) {
        this.additionalObjects = additionalObjects;
    }
}

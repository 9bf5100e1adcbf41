// Stand-in for the host platform API: a log record a module sends to the host (level, message and
// an optional throwable).
package enode.common.events;

import enode.common.interfac.IENodeModule;
import java.util.logging.Level;

public class ENodeModuleLogEvent extends ENodeModuleEvent {

    private final Level level;
    private final String message;
    private final Throwable thrown;

    public ENodeModuleLogEvent(IENodeModule source, Level level, String message, Throwable thrown) {
        super(ENodeModuleEventType.LOG, source, new Object[0]);
        this.level = level;
        this.message = message;
        this.thrown = thrown;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /** May be null. */
    public Throwable getThrown() {
        return thrown;
    }
}

// Stand-in for the host platform API: an unchecked exception that carries error messages for the
// user; the text constructor wraps its text in one ENodeErrorMessage.
package enode.common.error;

import java.util.ArrayList;
import java.util.List;

public class ENodeRuntimeException extends RuntimeException {

    private final List<ENodeErrorMessage> errorMessages = new ArrayList<>();

    public ENodeRuntimeException(String message) {
        this(new ENodeErrorMessage(message));
    }

    public ENodeRuntimeException(ENodeErrorMessage errorMessage) {
        super(errorMessage.getCustomMessage());
        errorMessages.add(errorMessage);
    }

    public List<ENodeErrorMessage> getErrorMessages() {
        return errorMessages;
    }
}

// Stand-in for the host platform API: a checked exception that carries error messages for the
// user; its getMessage() is those messages, one a line.
package enode.common.error;

import java.util.ArrayList;
import java.util.List;

public class ENodeCheckedException extends Exception {

    private final List<ENodeErrorMessage> errorMessages;

    public ENodeCheckedException(String message) {
        super(message);
        errorMessages = new ArrayList<>();
        errorMessages.add(new ENodeErrorMessage(message));
    }

    public ENodeCheckedException(List<ENodeErrorMessage> messages) {
        super(joinLines(messages));
        errorMessages = new ArrayList<>(messages);
    }

    public List<ENodeErrorMessage> getErrorMessages() {
        return errorMessages;
    }

    private static String joinLines(List<ENodeErrorMessage> messages) {
        StringBuilder text = new StringBuilder();
        for (ENodeErrorMessage message : messages) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(message.getCustomMessage());
        }
        return text.toString();
    }
}

// Stand-in for the host platform API: one error message for the user, either a plain text or a
// heading followed by the message of the exception that caused it.
package enode.common.error;

public class ENodeErrorMessage {

    private final String customMessage;

    public ENodeErrorMessage(String message) {
        this.customMessage = message;
    }

    /**
     * The text is the heading followed by the cause's message; an ENodeCheckedException's message
     * is already its own error messages, one a line.
     */
    public ENodeErrorMessage(String heading, Throwable cause) {
        String causeText = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        this.customMessage = heading.isEmpty() ? causeText : heading + ": " + causeText;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    @Override
    public String toString() {
        return customMessage;
    }
}

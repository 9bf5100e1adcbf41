// Stand-in for the host platform API: a message a module puts on its tree node; warnings are
// shown by the host.
package enode.common.usermessage;

public interface IENodeUserMessage {

    String getUserMessage();

    boolean isWarning();
}

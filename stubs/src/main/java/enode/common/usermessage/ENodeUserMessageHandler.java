// Stand-in for the host platform API: holds the user messages put on a tree node, one per key,
// and tells the host when they change so it can repaint the node.
package enode.common.usermessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ENodeUserMessageHandler {

    private final Map<Object, IENodeUserMessage> messages = new LinkedHashMap<>();
    private Runnable changeListener;

    public void putMessage(Object key, IENodeUserMessage message) {
        messages.put(key, message);
        changed();
    }

    public void removeMessage(Object key) {
        messages.remove(key);
        changed();
    }

    /** The texts of the warnings, in the order they were put. */
    public List<String> getMessages() {
        List<String> texts = new ArrayList<>();
        for (IENodeUserMessage message : messages.values()) {
            if (message.isWarning() && message.getUserMessage() != null) {
                texts.add(message.getUserMessage());
            }
        }
        return texts;
    }

    /** Run after every put or remove (for example to repaint the tree). */
    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}

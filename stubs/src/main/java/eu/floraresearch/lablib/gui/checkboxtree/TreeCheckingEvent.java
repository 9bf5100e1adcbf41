// Stand-in for the checkbox tree library: the event a checking model sends when its checks change.
package eu.floraresearch.lablib.gui.checkboxtree;

import java.util.EventObject;

/**
 * Tells that the checking of a tree changed; the source is the checking model.
 */
public class TreeCheckingEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public TreeCheckingEvent(Object source) {
        super(source);
    }
}

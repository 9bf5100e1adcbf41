// Stand-in for the checkbox tree library: the listener told when paths are checked or unchecked.
package eu.floraresearch.lablib.gui.checkboxtree;

import java.util.EventListener;

/**
 * Receives a {@link TreeCheckingEvent} after a path was checked or unchecked.
 */
public interface TreeCheckingListener extends EventListener {

    void valueChanged(TreeCheckingEvent e);
}

// Stand-in for the host platform API: a combo box whose popup list is at least as wide as its
// longest item, even when the box itself is narrower (for example inside a table cell).
package enode.common.generic;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class AutoWideningComboBox<E> extends JComboBox<E> {

    public AutoWideningComboBox() {
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                widenPopup();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /** Sets the popup's scroll pane to the width of the widest rendered item. */
    private void widenPopup() {
        Object child = getUI().getAccessibleChild(this, 0);
        if (!(child instanceof BasicComboPopup)) {
            return;
        }
        BasicComboPopup popup = (BasicComboPopup) child;
        JList<Object> list = popup.getList();
        int width = getWidth();
        for (int i = 0; i < getItemCount(); i++) {
            @SuppressWarnings("unchecked")
            Component c = ((javax.swing.ListCellRenderer<Object>) getRenderer())
                    .getListCellRendererComponent(list, getItemAt(i), i, false, false);
            width = Math.max(width, c.getPreferredSize().width);
        }
        JScrollPane scroller = (JScrollPane) popup.getComponent(0);
        if (getItemCount() > getMaximumRowCount()) {
            width += scroller.getVerticalScrollBar().getPreferredSize().width;
        }
        Dimension size = new Dimension(width, scroller.getPreferredSize().height);
        scroller.setPreferredSize(size);
        scroller.setMaximumSize(size);
    }
}

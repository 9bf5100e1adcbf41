/*
 * Wraps one IED as the local server and gives it its own display, with itself as the only IED.
 * initialiseDisplay must run before getPanel or the other forwarding methods, all of which
 * delegate to that display.
 */
package iec61850;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * Extends {@link IEC61850IED} to manage real server content.
 *
 */
public class IEC61850RealServer extends IEC61850IED
{
    private final IEC61850IedsDisplay panelHandler = new IEC61850IedsDisplay();

    public IEC61850RealServer(IEC61850MainModel mainModel, Element sclElement, Element iedElement)
    {
        super(mainModel, sclElement, iedElement, false);
    }

    /**
     * Create the display controls for managing the points.
     */
    public void initialiseDisplay()
    {
        // With a one-element list, the display's tree root holds only this IED, and the table
        // shows only this IED's rows.
        panelHandler.initialise(mainModel, tableAttributes, Arrays.asList(new IEC61850IED[]{this}));
    }

    public JPanel getPanel()
    {
        return panelHandler.getPanel();
    }

    void refresh()
    {
        panelHandler.refresh();
    }

    void getExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        panelHandler.getExpandedTreePaths(expansionList);
    }

    void setExpandedTreePaths(ArrayList<TreePath> expansionList)
    {
        panelHandler.setExpandedTreePaths(expansionList);
    }

}

package iec61850;

import org.w3c.dom.Element;

/**
 * Extends {@link IEC61850IED} to manage remote server content.
 *
 */
public class IEC61850RemoteServer extends IEC61850IED
{
    /**
     * Same as a real server except the last constructor argument is true; it adds no display of
     * its own.
     */
    public IEC61850RemoteServer(IEC61850MainModel mainModel, Element sclElement, Element iedElement)
    {
        super(mainModel, sclElement, iedElement, true);
    }

}

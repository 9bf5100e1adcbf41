/*
 * Holds two user permission flags, for adding and for removing points, both true by default, and
 * stores them as XML text elements. The setters report changes to registered listeners, but
 * loading from XML assigns the fields directly, so listeners hear nothing about loaded values.
 */
package velviTia;

import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModuleRestrictions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserRestrictions implements IENodeModuleRestrictions {

    private boolean canAddPoints = true;
    private boolean canRemovePoints = true;
    
    public static final String PROP_CANADDPOINTS = "canAddPoints";
    public static final String PROP_CANREMOVEPOINTS = "canRemovePoints";
    
    public boolean isCanRemovePoints() {
        return canRemovePoints;
    }

    public void setCanRemovePoints(boolean canRemovePoints) {
        boolean oldCanRemovePoints = this.canRemovePoints;
        this.canRemovePoints = canRemovePoints;
        // PropertyChangeSupport skips the event when old and new values are equal, so setting the
        // same value notifies nobody.
        propertyChangeSupport.firePropertyChange(PROP_CANREMOVEPOINTS, oldCanRemovePoints, canRemovePoints);
    }

    public boolean isCanAddPoints() {
        return canAddPoints;
    }

    public void setCanAddPoints(boolean canAddPoints) {
        boolean oldCanAddPoints = this.canAddPoints;
        this.canAddPoints = canAddPoints;
        propertyChangeSupport.firePropertyChange(PROP_CANADDPOINTS, oldCanAddPoints, canAddPoints);
    }

    /**
     * Saves the user restrictions, for example on disk.
     * @return the Element to save
     */
    public Element saveToXMLElement(Document document) {
        // Each flag is written as the text "true" or "false" under its own child element, named as
        // loadFromXMLElement reads it.
        Element element = document.createElement("Save");
        XMLHelper.addTextElement(document, element, "canAddPoints", "" + canAddPoints);
        XMLHelper.addTextElement(document, element, "canRemovePoints", "" + canRemovePoints);
        return element;
    }

    /**
     * Loads the user restrictions, for example from disk.
     * @param element the element to load. It was created earlier by this class via saveToXMLElement().
     */
    public void loadFromXMLElement(Element element) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
        // "yes", turns the flag off.
        canAddPoints = Boolean.valueOf(XMLHelper.getTextElement(element, "canAddPoints"));
        canRemovePoints = Boolean.valueOf(XMLHelper.getTextElement(element, "canRemovePoints"));

    }

    /**
     * Uses this object as the source of every event it fires.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
           propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }   
}

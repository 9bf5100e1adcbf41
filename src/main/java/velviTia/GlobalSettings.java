package velviTia;

import enode.common.generic.XMLHelper;
import enode.common.interfac.IENodeModuleGlobalSettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GlobalSettings implements IENodeModuleGlobalSettings
{
    
    
    /**
     * Required to implement the IENodeModuleGlobalSettings interface.
     * Saves the global settings, for example on disk.
     * @return the Element to save
     */
    public Element saveToXMLElement(Document document)
    {
        // Writes fixed example values, not state held by this object.
        Element element = document.createElement("save");
        
        String propString = "property 1";
        int propInt = 42;
        boolean propBoolean = true;
        XMLHelper.addTextElement(document, element, "propString", propString);
        XMLHelper.addTextElement(document, element, "propInt", "" + propInt);
        XMLHelper.addTextElement(document, element, "propBoolean", "" + propBoolean);
        return element;
    }
    
    
    
    /**
     * Required to implement the IENodeModuleGlobalSettings interface.
     * Loads the global settings, for example from disk.
     * @param element the element to load. It was created earlier by this class via saveToXMLElement().
     */
    public void loadFromXMLElement(Element element)
    {
        // Parsed values are only local, so loading changes nothing; a missing or malformed entry
        // is swallowed and leaves nothing to apply.
        try {
            String propString = XMLHelper.getTextElement(element, "propString");
            int propInt = Integer.valueOf(XMLHelper.getTextElement(element, "propInt")).intValue();
            boolean propBoolean = Boolean.valueOf(XMLHelper.getTextElement(element, "propBoolean")).booleanValue();
        } catch (Exception e) {
            //ignore
        }
    }
}

// Stand-in for the host platform API: a module's user restrictions, saved in the project.
package enode.common.interfac;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IENodeModuleRestrictions {

    Element saveToXMLElement(Document document);

    void loadFromXMLElement(Element element);
}

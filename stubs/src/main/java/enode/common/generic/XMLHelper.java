// Stand-in for the host platform API: DOM helpers (JAXP). The child lookups look at direct
// children only, in document order, and give null or an empty list when nothing matches.
package enode.common.generic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper {

    private XMLHelper() {
    }

    /** Appends &lt;tag&gt;text&lt;/tag&gt; to parent and returns it. */
    public static Element addTextElement(Document document, Element parent, String tag, String text) {
        Element element = document.createElement(tag);
        element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    /** The text of the first child &lt;tag&gt;, or null if there is none. */
    public static String getTextElement(Element parent, String tag) {
        Element element = getChildElementByTagName(parent, tag);
        return element == null ? null : element.getTextContent();
    }

    public static Element getChildElementByTagName(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return (Element) n;
            }
        }
        return null;
    }

    public static ArrayList<Element> getElementChildrenWithTagName(Element parent, String tag) {
        ArrayList<Element> children = new ArrayList<>();
        for (Element e : getElementChildren(parent)) {
            if (e.getTagName().equals(tag)) {
                children.add(e);
            }
        }
        return children;
    }

    /** A new list of the element children; changing the list does not change the document. */
    public static ArrayList<Element> getElementChildren(Element parent) {
        ArrayList<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    public static Element getFirstElementChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Removes the element and the whitespace text node just before it. */
    public static void removeElementAndPrecedingTextNode(Element element) {
        Node parent = element.getParentNode();
        Node previous = element.getPreviousSibling();
        if (previous != null && previous.getNodeType() == Node.TEXT_NODE
                && previous.getNodeValue().trim().isEmpty()) {
            parent.removeChild(previous);
        }
        parent.removeChild(element);
    }

    /**
     * Parses the file; a missing or null file or a parse failure is an IOException (nothing is
     * printed).
     *
     * @param namespaceAware whether the parser is namespace aware
     */
    public static Document readFile(File file, boolean namespaceAware) throws IOException {
        if (file == null) {
            throw new IOException("No file given");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(file);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes the document to the file as indented UTF-8; a failure is an unchecked exception.
     *
     * @param omitDeclaration leave out the &lt;?xml ...?&gt; declaration
     */
    public static void writeToFile(Document document, File file, boolean omitDeclaration) {
        try (OutputStream out = new FileOutputStream(file)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    public static Document getNewDefaultDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}

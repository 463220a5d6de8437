// Stand-in for the vendor library's XML helpers (the real library is not to be had): parses a
// document with its namespace bound to the prefix "tex" for XPath look-ups.
package com.microchip.mplab.libs.Utils;

import java.io.InputStream;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLHelpers {
    private String namespace = XMLConstants.NULL_NS_URI;

    public Document OpenXMLFileAndReturnDoc(InputStream in, String namespace) throws Exception {
        this.namespace = namespace;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** The first node the XPath expression selects, or null. */
    public Node GetNode(String expression, Document doc) throws Exception {
        javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return "tex".equals(prefix) ? namespace : XMLConstants.NULL_NS_URI;
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        return (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
    }

    /** The attribute's text by its qualified name, or null when the node has no such attribute. */
    public String GetNodeAttributeText(Node node, String name) {
        Attr attribute = ((Element) node).getAttributeNode(name);
        return attribute == null ? null : attribute.getValue();
    }
}

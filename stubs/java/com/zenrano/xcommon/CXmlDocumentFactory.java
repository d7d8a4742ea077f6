// Stand-in for the test agent's class: parses XML files and reads them by XPath.
package com.zenrano.xcommon;

import java.io.File;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXmlDocumentFactory {

    // not namespace-aware, so that plain names also match in files that declare a default xmlns
    public static Document createXMLDoc(File file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("could not parse " + file, e);
        }
    }

    // 0 where nothing matches or the value is no number
    public static int getNodeIntegerValueFromXPath(Node node, String xpath) {
        return ((Double) evaluate(node, xpath, XPathConstants.NUMBER)).intValue();
    }

    public static String getNodeStringValueFromXPath(Node node, String xpath) {
        return (String) evaluate(node, xpath, XPathConstants.STRING);
    }

    public static NodeList getNodeObjListFromXPath(Node node, String xpath) {
        return (NodeList) evaluate(node, xpath, XPathConstants.NODESET);
    }

    private static Object evaluate(Node node, String xpath, QName type) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, node, type);
        }
        catch (XPathExpressionException e) {
            throw new IllegalArgumentException("bad XPath " + xpath, e);
        }
    }
}

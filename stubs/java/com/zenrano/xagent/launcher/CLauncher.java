// Stand-in for the test agent's class: the base of every launcher that the agent loads.
package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CLauncher {

    private String traceHeader;
    private Document configuration;
    private Vector<File> attachments = new Vector<File>();

    public CLauncher(String traceHeader) {
        this.traceHeader = traceHeader;
    }

    public abstract CReturnStatus initialize(int indexLauncher, String mainCategory, String category);

    public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CAttribute> params,
                                         String testResume);

    public abstract CReturnStatus run(int testId, String testPath, String testName, int testcaseId,
                                      int testcaseIndex, String task, Vector<CParam> params, String testResume);

    public abstract CReturnStatus postRun(int testId, String testPath, String testName);

    public abstract CReturnStatus terminate();

    public void traceln(short level, String text) {
        System.out.println(traceHeader + text);
    }

    // agent side: the launcher's configuration, <configuration><category name=".."><param name=".." value=".."/>
    public void setConfiguration(Document configuration) {
        this.configuration = configuration;
    }

    public String getStringParamValue(String category, String name) throws CParamParsingException {
        NodeList params = CXmlDocumentFactory.getNodeObjListFromXPath(configuration, "/configuration/category[@name='"
                + category + "']/param[@name='" + name + "']");
        if (params.getLength() == 0)
            throw new CParamParsingException("missing parameter \"" + name + "\" in category \"" + category + "\"");

        return CXmlDocumentFactory.getNodeStringValueFromXPath(params.item(0), "@value");
    }

    public void printConfiguration() {
        NodeList params = CXmlDocumentFactory.getNodeObjListFromXPath(configuration, "//param");
        for (int i = 0; i < params.getLength(); i++) {
            Node param = params.item(i);
            traceln((short) 3, CXmlDocumentFactory.getNodeStringValueFromXPath(param, "../@name") + " / "
                    + CXmlDocumentFactory.getNodeStringValueFromXPath(param, "@name") + " = "
                    + CXmlDocumentFactory.getNodeStringValueFromXPath(param, "@value"));
        }
    }

    public void printAttributes(Vector<CAttribute> attributes) {
        for (CAttribute attribute : attributes)
            traceln((short) 3, "attribute " + attribute);
    }

    public void addAttachment(File file) {
        attachments.add(file);
    }

    // agent side: read and cleared by the agent after each run
    public Vector<File> getAttachments() {
        return attachments;
    }
}

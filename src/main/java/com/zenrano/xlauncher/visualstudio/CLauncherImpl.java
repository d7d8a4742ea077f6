/*
 * Runs one test from a Visual Studio test library through a command-line runner and turns the
 * runner's XML results file into execution steps and a return status. initialize reads four
 * configuration values into fields. run needs those fields, so initialize must have succeeded
 * first. For each test, run resets a trace file, deletes old results, starts the runner and waits
 * for it, attaches both files, and then hands off to parseResultFile. That method reads the
 * summary counters, the run times and each test's outcome. preRun, postRun and terminate only
 * trace and return status 1.
 */
package com.zenrano.xlauncher.visualstudio;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *         CLauncherImpl
 *         Class extending the CLauncher abstract class
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults {

    /**
     * Given to the CLauncher constructor by the no-argument constructor below.
     */
    static final String TRACE_HEADER = "{visual studio }  ";

    /**
     * These four fields are filled by initialize from the "General" and "VisualStudio"
     * configuration groups, and run and parseResultFile read them afterwards.
     */
    private String testRootPath;
    private String runnerPath;
    private String dllName;
    private String resultsPath;

    /**
     * Rebuilt from testRootPath on every run and used as the runner process's working directory.
     */
    private File workingDir;

    public CLauncherImpl() {
        super(TRACE_HEADER);
    }


    // ------------------------------
    // public redefined methods
    // ------------------------------
    public CReturnStatus initialize(int indexLauncher, String mainCategory, String category) {
        printConfiguration();
        // The lookups run in order, and the first missing parameter jumps to the catch; for
        // example, if "Runner path" is missing, testRootPath and dllName are already set while
        // runnerPath and resultsPath are not assigned.
        try {
            testRootPath = getStringParamValue("General", "Test root path");
            dllName = getStringParamValue("General", "Library name");
            runnerPath = getStringParamValue("VisualStudio", "Runner path");
            resultsPath = getStringParamValue("VisualStudio", "Results file path");

            return new CReturnStatus((short) 1, null);
        }
        catch (CParamParsingException e) {
            traceln((short) 1, "parsing error during initialization");

            // The exception message becomes the step text, so the caller can see which parameter
            // failed to parse.
            Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();
            executionSteps.add(new CExecutionStep((short) 2, e.getMessage()));

            // Besides returning status 2, a dialog tells the user to create and select a new
            // configuration for the category.
            CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>" + "This may happen when a launcher is updated and needs new or modified parameters.", "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>" + "(and of course select this new configuration)", 0);

            return new CReturnStatus((short) 2, executionSteps);
        }
    }

    public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CAttribute> params,
                                String testResume) {
        // Only traces the call and its attributes; nothing is prepared for the test here.
        traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
        printAttributes(params);

        return new CReturnStatus((short) 1, null);
    }

    public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex,
                             String task, Vector<CParam> params, String testResume) {
        traceln((short) 3, "run testId=" + testId + " testPath=" + testPath + ":" + testName + " " + "testcaseIndex="
                + testcaseIndex + "...");

        short rc;
        String command;
        Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();

        workingDir = new File(testRootPath);

        // A relative path, so it is resolved against the JVM's current directory, not against
        // workingDir.
        String tracesPath = "visualstudio_traces.txt";
        File traceFile = new File(tracesPath);
        // Deleting and then recreating the file leaves it empty, so it holds only this run's
        // traces; if creation fails, the error is only traced and the run goes on.
        if (traceFile.exists())
            traceFile.delete();

        try {
            traceFile.createNewFile();
        }
        catch (IOException e) {
            traceln((short) 1, "Could not create file \"visualstudio_traces.txt\"...");
        }

        // A results file left by an earlier run is deleted, so that only this run's results are parsed.
        new File(resultsPath).delete();

        // For runner C:\t\r.exe, library T.dll, testPath "Ns.Cls" and testName "M1", the command
        // is the quoted runner, /testcontainer:"T.dll", /test:Ns.Cls.M1 and /resultsfile: with the
        // quoted results path. An empty testPath gives /test:M1. Only file paths are quoted, not
        // the test name.
        command = CFileUtils.quoteFilePath(runnerPath) + " ";
        command += "/testcontainer:" + CFileUtils.quoteFilePath(dllName) + " ";
        command += "/test:" + (testPath.length() > 0 ? testPath + "." : "") + testName + " ";
        command += "/resultsfile:" + CFileUtils.quoteFilePath(resultsPath);

        // The label joins test id, path, name and test-case index, for example "[7] Ns.Cls:M1.0".
        CRunner runner = new CRunner("[" + testId + "] " + testPath + ":" + testName + "." + testcaseIndex, command,
                workingDir);

        // execute and wait for the end of the process, traces go to the trace file
        rc = runner.requestAction((short) 0, (short) -2, traceFile);

        // Both files are attached whatever the runner returns, and before anyone checks whether
        // the results file exists.
        addAttachment(traceFile);
        addAttachment(new File(resultsPath));

        // When the runner returns 2, the results are still parsed for detail steps, but status 2
        // is returned whatever the parse concludes; otherwise the parse alone decides the status.
        if (rc == 2) {
            executionSteps.add(new CExecutionStep((short) 2, "execution process failed"));

            parseResultFile(executionSteps);
            return new CReturnStatus((short) 2, executionSteps);
        }
        else {
            executionSteps.add(new CExecutionStep((short) 1, "execution process succeeded"));

            return parseResultFile(executionSteps);
        }
    }

    /**
     * Like preRun, this only traces; no cleanup is done per test.
     */
    public CReturnStatus postRun(int testId, String testPath, String testName) {
        traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");

        return new CReturnStatus((short) 1, null);
    }

    /**
     * Nothing is released; initialize holds no resources.
     */
    public CReturnStatus terminate() {
        return new CReturnStatus((short) 1, null);
    }

    // ---------------------------------------
    // private methods
    // ---------------------------------------
    private CReturnStatus parseResultFile(Vector<CExecutionStep> executionSteps) {
        // Appends to the caller's step list. Returns status 2 if the results file is missing or if
        // any failure-type counter is above zero, and status 1 otherwise.
        int i, nbElements;
        int nbTests, nbTestsExecuted, nbTestsNotExecuted, nbTestsInProgress, nbTestsPending;
        int nbTestsPassed, nbTestsCompleted;
        int nbTestsError, nbTestsFailed, nbTestsTimeout, nbTestsAborted, nbTestsInconclusive, nbTestsPassedButRunAborted;
        int nbTestsNotRunnable, nbTestsDisconnected, nbTestsWarning;
        int timeToExecute;
        boolean hasFailed = false;
        File resultFile;
        Document doc;
        NodeList testNodes;

        resultFile = new File(resultsPath);
        if (!resultFile.exists()) {
            traceln((short) 1, "Result file not found!");
            executionSteps.add(new CExecutionStep((short) 2, "run: result file not found!"));

            return new CReturnStatus((short) 2, executionSteps);
        }
        else {
            executionSteps.add(new CExecutionStep((short) 1, "run: result file found"));
        }

        // Every value below is read from this one document through XPath queries.
        doc = CXmlDocumentFactory.createXMLDoc(resultFile);

        // Each counter is an attribute of the first Counters element anywhere in the document.
        nbTests = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@total");
        nbTestsExecuted = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@executed");
        nbTestsNotExecuted = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@notExecuted");
        nbTestsInProgress = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@inProgress");
        nbTestsPending = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@pending");

        nbTestsPassed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@passed");
        nbTestsCompleted = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@completed");

        nbTestsError = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@error");
        nbTestsFailed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@failed");
        nbTestsTimeout = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@timeout");
        nbTestsAborted = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@aborted");
        nbTestsInconclusive = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@inconclusive");
        nbTestsPassedButRunAborted = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc,
                "//Counters/@passedButRunAborted");
        nbTestsNotRunnable = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@notRunnable");
        nbTestsDisconnected = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@disconnected");
        nbTestsWarning = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//Counters/@warning");

        // Start and finish are date-times; the time to execute is the milliseconds between them.
        timeToExecute = (int) Duration.between(
                OffsetDateTime.parse(CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "//Times/@start")),
                OffsetDateTime.parse(CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "//Times/@finish")))
                .toMillis();
        // The duration, in milliseconds, is recorded as a step.
        executionSteps.add(new CExecutionStep((short) 1, "timeToExecute:" + timeToExecute));

        // The overall totals go into one step with level 6, whatever their values.
        executionSteps.add(new CExecutionStep((short) 6, "nbTests:" + nbTests + " " + "nbTestsExecuted:"
                + nbTestsExecuted + " " + "nbTestsNotExecuted:" + nbTestsNotExecuted + " " + "nbTestsInProgress:"
                + nbTestsInProgress + " " + "nbTestsPending:" + nbTestsPending));

        // Pass counts are reported only when at least one test passed or completed.
        if (nbTestsPassed + nbTestsCompleted > 0)
            executionSteps.add(new CExecutionStep((short) 1, "nbTestsPassed:" + nbTestsPassed + " " + "nbTestsCompleted:"
                    + nbTestsCompleted));

        // Nine counters are summed, including warning and inconclusive, and any nonzero total
        // marks the run failed. For example, 3 passed and 1 inconclusive gives a sum of 1, so the
        // final status is 2 even though nothing reported failed.
        if (nbTestsError + nbTestsFailed + nbTestsTimeout + nbTestsAborted + nbTestsInconclusive
                + nbTestsPassedButRunAborted + nbTestsNotRunnable + nbTestsDisconnected + nbTestsWarning > 0) {
            executionSteps.add(new CExecutionStep((short) 2, "nbTestsError:" + nbTestsError + " " + "nbTestsFailed:"
                    + nbTestsFailed + " " + "nbTestsTimeout:" + nbTestsTimeout + " " + "nbTestsAborted:"
                    + nbTestsAborted + " " + "nbTestsInconclusive:" + nbTestsInconclusive + " "
                    + "nbTestsPassedButRunAborted:" + nbTestsPassedButRunAborted + " " + "nbTestsNotRunnable:"
                    + nbTestsNotRunnable + " " + "nbTestsDisconnected:" + nbTestsDisconnected + " " + "nbTestsWarning:"
                    + nbTestsWarning));

            hasFailed = true;
        }

        // Each UnitTest element defines one test. Its outcome lives in a separate UnitTestResult
        // element, which is found through the test's id.
        testNodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//UnitTest");
        nbElements = testNodes.getLength();
        for (i = 0; i < nbElements; i++) {
            Node node = testNodes.item(i);

            String id = node.getAttributes().getNamedItem("id").getNodeValue();
            String name = node.getAttributes().getNamedItem("name").getNodeValue();
            String description = CXmlDocumentFactory.getNodeStringValueFromXPath(node, "Description");
            // The search covers the whole document and keeps the outcome of the first
            // UnitTestResult whose testId equals this test's id.
            String result = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "//UnitTestResult[@testId='" + id
                    + "']/@outcome");

            // Each test gets its own level-6 step. These steps don't affect hasFailed, which
            // depends only on the counters.
            executionSteps.add(new CExecutionStep((short) 6, "id:" + id + " " + "name:" + name + " " + "description:"
                    + description + " " + "result:" + result));
        }

        // The status comes from the counters alone, not from the per-test outcomes listed above.
        if (hasFailed)
            return new CReturnStatus((short) 2, executionSteps);
        else
            return new CReturnStatus((short) 1, executionSteps);
    }

}

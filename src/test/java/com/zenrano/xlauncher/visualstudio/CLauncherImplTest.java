/*
 * Runs CLauncherImpl against the MSTest at stubs/mstest, the way the agent does: writes a
 * configuration into a temporary folder, sets it and initializes a launcher, then runs one test.
 * The run helper also writes "Login Tests.dll", whose lines give a full test name, a result and a
 * description. Each test then checks the returned status and the "status message" form of the
 * steps.
 */
package com.zenrano.xlauncher.visualstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CParam;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CLauncherImplTest {

    /**
     * Each test method gets a new empty root that is deleted afterwards, so a result file left by
     * one method never reaches another, though it stays between two runs in the same method.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // the agent's part: hands the launcher a configuration file, then initializes it
    private CReturnStatus initialize(CLauncherImpl launcher, String visualStudioParams) throws Exception {
        // The configuration always holds three of the four params; the caller passes the fourth,
        // "Results file path", or leaves it out. The runner path is resolved against the working
        // directory, so the tests must run where stubs/mstest exists.
        File configuration = folder.newFile();
        Files.write(configuration.toPath(), ("<configuration><category name=\"General\">"
                + "<param name=\"Test root path\" value=\"" + folder.getRoot() + "\"/>"
                + "<param name=\"Library name\" value=\"Login Tests.dll\"/></category><category name=\"VisualStudio\">"
                + "<param name=\"Runner path\" value=\"" + new File("stubs/mstest").getAbsolutePath() + "\"/>"
                + visualStudioParams + "</category></configuration>").getBytes("UTF-8"));
        launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc(configuration));

        // Index 0 and both category names match the categories written above.
        return launcher.initialize(0, "General", "VisualStudio");
    }

    private String resultsParam() {
        return "<param name=\"Results file path\" value=\"" + new File(folder.getRoot(), "test results.trx") + "\"/>";
    }

    // initializes the launcher, then runs the test Suite.Login.<testName> with the stand-in MSTest
    private CReturnStatus run(CLauncherImpl launcher, String testName) throws Exception {
        // The library is rewritten on every call, so a second run in one test method sees the same
        // two tests.
        Files.write(new File(folder.getRoot(), "Login Tests.dll").toPath(), ("Suite.Login.Valid Passed Logs in\n"
                + "Suite.Login.Invalid Failed Refuses a wrong password\n").getBytes("UTF-8"));
        // The status of initialize is ignored here; initializeNeedsAllFourParams checks it.
        initialize(launcher, resultsParam());

        return launcher.run(1, "Suite.Login", testName, 0, 0, "", new Vector<CParam>(), "");
    }

    // each step as "status message"
    private List<String> steps(CReturnStatus status) {
        List<String> steps = new ArrayList<String>();
        // Unlike print in RunLauncher, this does not check for null steps.
        for (CExecutionStep step : status.getExecutionSteps())
            steps.add(step.getStatus() + " " + step.getMessage());

        return steps;
    }

    @Test
    public void initializeNeedsAllFourParams() throws Exception {
        assertEquals(1, initialize(new CLauncherImpl(), resultsParam()).getStatus());

        // Without the results param, initialization fails with exactly one failing step, and that
        // step names the missing param.
        CReturnStatus status = initialize(new CLauncherImpl(), "");
        assertEquals(2, status.getStatus());
        assertEquals(1, status.getExecutionSteps().size());
        CExecutionStep step = status.getExecutionSteps().get(0);
        assertEquals(2, step.getStatus());
        assertTrue(step.getMessage(), step.getMessage().contains("Results file path"));
    }

    @Test
    public void runPassesWithAPassingTest() throws Exception {
        CLauncherImpl launcher = new CLauncherImpl();
        CReturnStatus status = run(launcher, "Valid");
        assertEquals(1, status.getStatus());
        List<String> steps = steps(status);
        // containsAll allows other steps in any order. The "6" steps carry each test's details;
        // Invalid is expected with id:2 although run always passes test id 1, so that id does not
        // come from the testId argument.
        assertTrue(steps.toString(), steps.containsAll(Arrays.asList("1 execution process succeeded",
                "1 run: result file found", "1 nbTestsPassed:1 nbTestsCompleted:0",
                "6 id:1 name:Suite.Login.Valid description:Logs in result:Passed")));

        // The trace file is relative to the working directory, not the temporary folder, so it
        // outlives the test; it is expected ahead of the result file in the attachments.
        File traceFile = new File("visualstudio_traces.txt");
        assertEquals(Arrays.asList(traceFile, new File(folder.getRoot(), "test results.trx")),
                launcher.getAttachments());
        assertTrue(new String(Files.readAllBytes(traceFile.toPath()), "UTF-8").contains("Passed Suite.Login.Valid"));
    }

    @Test
    public void runFailsWithAFailingTest() throws Exception {
        CReturnStatus status = run(new CLauncherImpl(), "Invalid");
        assertEquals(2, status.getStatus());
        List<String> steps = steps(status);
        // For a failing test, the counts line is expected to show nbTestsFailed:1 and zero for
        // every other outcome.
        assertTrue(steps.toString(), steps.containsAll(Arrays.asList("2 execution process failed",
                "2 nbTestsError:0 nbTestsFailed:1 nbTestsTimeout:0 nbTestsAborted:0 nbTestsInconclusive:0 "
                        + "nbTestsPassedButRunAborted:0 nbTestsNotRunnable:0 nbTestsDisconnected:0 nbTestsWarning:0",
                "6 id:2 name:Suite.Login.Invalid description:Refuses a wrong password result:Failed")));
    }

    @Test
    public void runFailsWithoutAResultFile() throws Exception {
        // even when an earlier run left its result file
        CLauncherImpl launcher = new CLauncherImpl();
        // The first run leaves "test results.trx" in the root. "Missing" is not in the library, so
        // the second run on the same launcher must still fail rather than read that leftover file.
        run(launcher, "Valid");
        CReturnStatus status = run(launcher, "Missing");
        assertEquals(2, status.getStatus());
        List<String> steps = steps(status);
        assertEquals("2 run: result file not found!", steps.get(steps.size() - 1));
    }
}

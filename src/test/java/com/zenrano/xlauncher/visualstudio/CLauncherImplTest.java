package com.zenrano.xlauncher.visualstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CLauncherImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // the agent's part: hands the launcher a configuration file, then initializes it
    private CReturnStatus initialize(CLauncherImpl launcher, String visualStudioParams) throws Exception {
        File configuration = folder.newFile();
        Files.write(configuration.toPath(), ("<configuration><category name=\"General\">"
                + "<param name=\"Test root path\" value=\"" + folder.getRoot() + "\"/>"
                + "<param name=\"Library name\" value=\"Tests.dll\"/></category><category name=\"VisualStudio\">"
                + "<param name=\"Runner path\" value=\"" + new File("stubs/mstest").getAbsolutePath() + "\"/>"
                + visualStudioParams + "</category></configuration>").getBytes("UTF-8"));
        launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc(configuration));

        return launcher.initialize(0, "General", "VisualStudio");
    }

    private String resultsParam() {
        return "<param name=\"Results file path\" value=\"" + new File(folder.getRoot(), "results.trx") + "\"/>";
    }

    @Test
    public void initializeNeedsAllFourParams() throws Exception {
        assertEquals(1, initialize(new CLauncherImpl(), resultsParam()).getStatus());

        CReturnStatus status = initialize(new CLauncherImpl(), "");
        assertEquals(2, status.getStatus());
        assertEquals(1, status.getExecutionSteps().size());
        CExecutionStep step = status.getExecutionSteps().get(0);
        assertEquals(2, step.getStatus());
        assertTrue(step.getMessage(), step.getMessage().contains("Results file path"));
    }
}

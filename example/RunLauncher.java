// The start: does the test agent's part, driving the launcher through one configuration and a few tests.
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xlauncher.visualstudio.CLauncherImpl;

import java.io.File;
import java.util.Vector;

public class RunLauncher {

    // arguments: the configuration file, then each test's full name
    public static void main(String[] args) {
        CLauncherImpl launcher = new CLauncherImpl();
        launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc(new File(args[0])));
        // Any status other than 1 ends main before any test runs, and terminate is then not
        // called.
        if (print("initialize", launcher.initialize(0, "General", "VisualStudio")) != 1)
            return;

        // The ids start at 1 because args[0] is the configuration file, so each test's id equals
        // the index of its argument.
        for (int testId = 1; testId < args.length; testId++) {
            // The text after the last dot is the test name and the text before it is the path, so
            // "Suite.Login.Valid" gives "Suite.Login" and "Valid"; a name with no dot gives -1, so
            // the path is empty and the name is the whole argument.
            int dot = args[testId].lastIndexOf('.');
            String testPath = dot < 0 ? "" : args[testId].substring(0, dot);
            String testName = args[testId].substring(dot + 1);

            launcher.preRun(testId, testPath, testName, new Vector<CAttribute>(), "");
            print("run " + args[testId], launcher.run(testId, testPath, testName, 0, 0, "", new Vector<CParam>(), ""));
            System.out.println("attachments: " + launcher.getAttachments());
            // The attachments are cleared after they are printed, so the next test's list does not
            // carry this test's files.
            launcher.getAttachments().clear();
            launcher.postRun(testId, testPath, testName);
        }
        launcher.terminate();
    }

    private static short print(String call, CReturnStatus status) {
        System.out.println(call + ": status " + status.getStatus());
        // The steps are checked for null; print is used only on initialize and run, and the
        // statuses of preRun, postRun and terminate are dropped.
        if (status.getExecutionSteps() != null)
            for (CExecutionStep step : status.getExecutionSteps())
                System.out.println("  " + step.getStatus() + " " + step.getMessage());

        return status.getStatus();
    }
}

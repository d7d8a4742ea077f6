// Stand-in for the test agent's class: runs a command line through sh, its output appended to a trace file.
package com.zenrano.xagent.launcher.runner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

public class CRunner {

    private String name;
    private String command;
    private File workingDir;

    public CRunner(String name, String command, File workingDir) {
        this.name = name;
        this.command = command;
        this.workingDir = workingDir;
    }

    // runs the command and waits for its end (the only action used): 1 when it exits with 0, else 2
    public short requestAction(short action, short timeout, File traceFile) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).directory(workingDir).redirectErrorStream(true)
                    .redirectOutput(Redirect.appendTo(traceFile)).start();

            return (short) (process.waitFor() == 0 ? 1 : 2);
        }
        catch (IOException | InterruptedException e) {
            try (FileWriter writer = new FileWriter(traceFile, true)) {
                writer.write(name + ": could not run " + command + ": " + e + "\n");
            }
            catch (IOException e2) {
                System.err.println(name + ": could not write " + traceFile + ": " + e2);
            }
            return 2;
        }
    }
}

// Stand-in for the test agent's class: a launcher call's status (1 success, 2 failure) and its steps.
package com.zenrano.xagent.launcher;

import java.util.Vector;

public class CReturnStatus {

    private short status;
    private Vector<CExecutionStep> executionSteps;

    public CReturnStatus(short status, Vector<CExecutionStep> executionSteps) {
        this.status = status;
        this.executionSteps = executionSteps;
    }

    public short getStatus() {
        return status;
    }

    public Vector<CExecutionStep> getExecutionSteps() {
        return executionSteps;
    }
}

// Stand-in for the test agent's class: one step of a launcher call (1 success, 2 failure, 6 information).
package com.zenrano.xagent.launcher;

public class CExecutionStep {

    private short status;
    private String message;

    public CExecutionStep(short status, String message) {
        this.status = status;
        this.message = message;
    }

    public short getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

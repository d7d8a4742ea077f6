// Stand-in for the test agent's class: thrown where the configuration lacks a parameter.
package com.zenrano.xcommon.type;

public class CParamParsingException extends Exception {

    public CParamParsingException(String message) {
        super(message);
    }
}

// Stand-in for the test agent's class of helpers: where the agent shows a dialog, this prints on standard error.
package com.zenrano.xcommon.utils;

import java.awt.Component;

public class CUtils {

    public static void showErrorMessage(Component parent, String title, String message, String advice, int type) {
        System.err.println(title + ": " + message + " " + advice);
    }
}

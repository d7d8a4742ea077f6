// Stand-in for the test agent's class of file helpers.
package com.zenrano.xcommon.utils;

public class CFileUtils {

    public static String quoteFilePath(String path) {
        return "\"" + path + "\"";
    }
}

// Stand-in for the test agent's class: a test parameter, which the launcher only passes on.
package com.zenrano.xcommon.type;

public class CParam {
}

// Stand-in for the test agent's class: a test attribute, which the launcher only passes on.
package com.zenrano.xcommon;

public class CAttribute {
}

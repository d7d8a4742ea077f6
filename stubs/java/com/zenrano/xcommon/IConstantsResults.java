// Stand-in for the test agent's interface of result constants, none of which the launcher uses.
package com.zenrano.xcommon;

public interface IConstantsResults {
}

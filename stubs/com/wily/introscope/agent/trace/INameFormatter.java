// Stand-in for the monitoring agent's API.
package com.wily.introscope.agent.trace;

public interface INameFormatter {
    String INameFormatter_format(String name, InvocationData data);
}

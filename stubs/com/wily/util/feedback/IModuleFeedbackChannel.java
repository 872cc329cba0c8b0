// Stand-in for the monitoring agent's API: the agent's log.
package com.wily.util.feedback;

public interface IModuleFeedbackChannel {
    void error(String message);

    void warn(String message);

    void info(String message);

    boolean isDebugEnabled(Module module);

    void debug(Module module, String message, Throwable t);
}

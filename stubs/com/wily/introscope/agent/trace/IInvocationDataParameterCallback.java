// Stand-in for the monitoring agent's API.
package com.wily.introscope.agent.trace;

import java.util.Map;

public interface IInvocationDataParameterCallback {
    void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameters);
}

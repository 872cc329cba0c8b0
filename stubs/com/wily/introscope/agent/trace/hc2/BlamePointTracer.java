// Stand-in for the monitoring agent's API: the agent's timing and metric reporting are not rebuilt.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

public class BlamePointTracer {
    public BlamePointTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
                            Object sampleTracedObject) {
    }

    public void ITracer_startTrace(int tracerIndex, InvocationData data) {
    }

    public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
    }
}

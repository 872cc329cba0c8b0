// Stand-in for the monitoring agent's API.
package com.wily.introscope.agent.trace;

public class ProbeIdentification {
}

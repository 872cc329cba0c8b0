// Stand-in for the monitoring agent's API: the data of one traced call.
package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvocationData {
    private final String fFrontBoundary;
    private final Object[] fParameters;
    private final Map<String, Object> fValues = new HashMap<String, Object>();
    private IInvocationDataParameterCallback fParameterCallback;

    /** @param frontBoundary the call's front boundary, or null for none */
    public InvocationData(String frontBoundary, Object... parameters) {
        fFrontBoundary = frontBoundary;
        fParameters = parameters;
    }

    public boolean hasFrontBoundary() { return fFrontBoundary != null; }

    public String getFrontBoundary() { return fFrontBoundary; }

    public int getInvocationParameterCount() { return fParameters.length; }

    public Object getInvocationParameterAsObject(int index) { return fParameters[index]; }

    public void put(String key, Object value) { fValues.put(key, value); }

    public Object get(String key) { return fValues.get(key); }

    public boolean isParameterCallbackInitialized() { return fParameterCallback != null; }

    public void setParameterCallback(IInvocationDataParameterCallback callback) { fParameterCallback = callback; }

    /** The agent's part: the parameters that the callback adds to the call's transaction trace. */
    public Map<Object, Object> getTraceParameters() {
        Map<Object, Object> parameters = new LinkedHashMap<Object, Object>();
        if (fParameterCallback != null) {
            fParameterCallback.IInvocationDataParameterCallback_addParameters(this, parameters);
        }
        return parameters;
    }
}

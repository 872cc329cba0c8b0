/*
 * Blame point tracer for Struts2 requests that attaches the application and action names chosen by
 * Struts2NameFormatter to the trace as parameters. Construction makes sure the action clamp
 * property is registered. At trace start the tracer installs itself as the InvocationData's
 * parameter callback, and when parameters are gathered it copies the values the formatter stored
 * under its placeholder keys.
 */
package com.ca.apm.agent.Struts2Monitoring;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

public class Struts2Tracer extends BlamePointTracer implements IInvocationDataParameterCallback {
	final IAgent fAgent;
	final String fCharEncoding;

	public static final String kAppNameTraceParamKey = "Application Name";
	public static final String kActionNameTraceParamKey = "Action Name";
	public static final String kActionNormalizationTraceParamKey = "Action Name Normalization";

	public Struts2Tracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
						 Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
		fAgent = agent;
		fCharEncoding = agent.IAgent_getIndexedProperties().getProperty("introscope.agent.charEncoding");

		// Every tracer calls init, but the clamp property is registered only on the first call.
		Struts2ActionClampConfiguration.init(fAgent);
	}

	/**
	 *
	 * (non-Javadoc)
	 *
	 * @see com.wily.introscope.agent.trace.hc2.BlamePointTracer#ITracer_startTrace(int,
	 *      com.wily.introscope.agent.trace.InvocationData)
	 */
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {

		// A callback that is already set on this InvocationData is kept rather than replaced.
		if (!data.isParameterCallbackInitialized()) {
			data.setParameterCallback(this);
		}
		super.ITracer_startTrace(tracerIndex, data);

	}

	/**
	 *
	 * (non-Javadoc)
	 *
	 * @see com.wily.introscope.agent.trace.IInvocationDataParameterCallback#
	 *      IInvocationDataParameterCallback_addParameters
	 *      (com.wily.introscope.agent.trace.InvocationData, java.util.Map)
	 */
	public void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameters) {
		// Reads the values Struts2NameFormatter put under its placeholder keys, so these
		// parameters depend on the formatter having handled this invocation.
		parameters.put(kAppNameTraceParamKey, data.get(Struts2NameFormatter.kAppNamePlaceHolder));
		parameters.put(kActionNameTraceParamKey, data.get(Struts2NameFormatter.kActionNamePlaceHolder));

		// The formatter sets this key only when the clamp pushed a new pair to "Default".
		if (data.get(kActionNormalizationTraceParamKey) != null) {
			parameters.put(kActionNormalizationTraceParamKey, String.valueOf(true));
		}

	}

	/**
	 *
	 * (non-Javadoc)
	 *
	 * @see com.wily.introscope.agent.trace.hc2.BlamePointTracer#ITracer_finishTrace(int,
	 *      com.wily.introscope.agent.trace.InvocationData)
	 */
	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
		super.ITracer_finishTrace(tracerIndex, data);
	}
}

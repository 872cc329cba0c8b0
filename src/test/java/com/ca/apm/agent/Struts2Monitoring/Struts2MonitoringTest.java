/*
 * Tests the Struts2 tracer and name formatter together against one StandInAgent whose profile
 * starts the clamp at 1. Each call is traced with start, format and finish, as the agent does.
 * Admitted application/action pairs and every setClamp value carry over from one test to the next,
 * so the expected names depend on the tests running in name order.
 */
package com.ca.apm.agent.Struts2Monitoring;

import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * The extension keeps its clamp state in static fields, and only the first tracer built registers
 * the clamp property: the tests share one agent and run in name order, the hot property first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Struts2MonitoringTest {
    /**
     * The assertions show the formatter replacing {appName} with the application and {action} with
     * the action name.
     */
    private static final String kMetricName = "Struts2|{appName}|{action}";
    private static StandInAgent agent;
    private static Struts2Tracer tracer;
    private static Struts2NameFormatter formatter;

    /**
     * Acts as the third invocation parameter, from which the formatter takes the action name
     * through getName(). A plain Object gives "Action Name" instead (test4).
     */
    public static class ActionMapping {
        private final String name;

        ActionMapping(String name) { this.name = name; }

        public String getName() { return name; }
    }

    @BeforeClass
    public static void startAgent() {
        Properties profile = new Properties();
        // Set before the agent is built, so the first tracer reads 1 when it registers the
        // property.
        profile.setProperty(Struts2ActionClampConfiguration.kStruts2ActionClampHotPropertyKey, "1");
        agent = new StandInAgent(profile);
        tracer = new Struts2Tracer(agent, null, null, null);
        formatter = new Struts2NameFormatter(agent);
    }

    private static InvocationData call(String app, String action) {
        // The application is the segment after "Apps" in the front boundary, here app.
        return new InvocationData("Frontends|Apps|" + app + "|URLs", "request", "response", new ActionMapping(action));
    }

    /** Traces the call as the agent does and returns its metric name. */
    private static String trace(InvocationData data) {
        tracer.ITracer_startTrace(0, data);
        String name = formatter.INameFormatter_format(kMetricName, data);
        tracer.ITracer_finishTrace(0, data);
        return name;
    }

    /**
     * Goes through setProfileValue rather than the Properties object, because only that method
     * hands the new value to the registered property.
     */
    private static void setClamp(String value) {
        agent.IAgent_getConfigurationManager().setProfileValue(
                Struts2ActionClampConfiguration.kStruts2ActionClampHotPropertyKey, value);
    }

    @Test
    public void test1HotProperty() {
        // The profile's clamp of 1 reached the formatter when the first tracer was built.
        assertEquals("Struts2|Hot|a", trace(call("Hot", "a")));
        // A clamp of 1 admits only (Hot, a), so (Hot, b) falls back to Default until the clamp is
        // raised.
        assertEquals("Struts2|Hot|Default", trace(call("Hot", "b")));
        setClamp("2");
        assertEquals("Struts2|Hot|b", trace(call("Hot", "b")));
    }

    @Test
    public void test2Clamp() {
        setClamp("4"); // two pairs are admitted before this test
        // Two pairs are already admitted, so login/Shop is the third and login/Admin the fourth.
        // The next new pair, cart/Shop, would be the fifth and exceeds 4.
        assertEquals("Struts2|Shop|login", trace(call("Shop", "login")));
        assertEquals("Struts2|Admin|login", trace(call("Admin", "login")));
        InvocationData clamped = call("Shop", "cart");
        assertEquals("Struts2|Shop|Default", trace(clamped));
        // A clamped call still reports its real action name in the trace, along with a
        // normalization flag.
        assertEquals("{Application Name=Shop, Action Name=cart, Action Name Normalization=true}",
                clamped.getTraceParameters().toString());
        // A pair that was admitted earlier keeps its name even while the clamp is full.
        InvocationData admitted = call("Shop", "login");
        assertEquals("Struts2|Shop|login", trace(admitted));
        assertEquals("{Application Name=Shop, Action Name=login}", admitted.getTraceParameters().toString());
        // The assertion shows that -1 lifts the limit, so cart is now named.
        setClamp("-1");
        assertEquals("Struts2|Shop|cart", trace(call("Shop", "cart")));
    }

    @Test
    public void test3MetricNameAndTrace() {
        // This runs with the -1 left by test2, so the clamp plays no part here.
        InvocationData data = call("Shop", "login");
        assertEquals("Struts2|Shop|login", trace(data));
        assertEquals("{Application Name=Shop, Action Name=login}", data.getTraceParameters().toString());
    }

    @Test
    public void test4ErrorPaths() {
        // Repeats -1 so that these names do not depend on how many pairs are admitted.
        setClamp("-1"); // so that only the error paths decide the names here
        // A null metric name gives UNKNOWN as the whole name.
        assertEquals("UNKNOWN", formatter.INameFormatter_format(null, call("Shop", "login")));
        // A call with only two parameters has no action mapping, so the action part becomes
        // UNKNOWN.
        assertEquals("Struts2|Shop|UNKNOWN", trace(new InvocationData("Frontends|Apps|Shop|URLs", "request", "response")));
        assertEquals("Struts2|Shop|Action Name",
                trace(new InvocationData("Frontends|Apps|Shop|URLs", "request", "response", new Object())));
        // With no front boundary, the application falls back to "Struts2 Application".
        assertEquals("Struts2|Struts2 Application|login",
                trace(new InvocationData(null, "request", "response", new ActionMapping("login"))));
        // The application as the last segment, and "Apps" with no application after it.
        assertEquals("Struts2|Shop|login",
                trace(new InvocationData("Frontends|Apps|Shop", "request", "response", new ActionMapping("login"))));
        // "Apps" as the last segment gives the same fallback as no boundary.
        assertEquals("Struts2|Struts2 Application|login",
                trace(new InvocationData("Frontends|Apps", "request", "response", new ActionMapping("login"))));

        InvocationData data = call("Shop", "login");
        // A callback that is already set is left in place: the trace holds only its entry and none
        // of the tracer's.
        IInvocationDataParameterCallback other = (d, parameters) -> parameters.put("Other", "kept");
        data.setParameterCallback(other);
        trace(data);
        assertEquals("{Other=kept}", data.getTraceParameters().toString());
    }
}

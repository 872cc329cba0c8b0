/*
 * Holds the Struts2 action clamp limit in static state and registers it once as a hot integer
 * configuration property with the agent's configuration manager. The tracer calls init, which
 * registers the property on the first call. After that, the property's set callback writes each
 * new value through setClampValue, and the name formatter reads it with getClampValue.
 */
package com.ca.apm.agent.Struts2Monitoring;

import com.wily.introscope.agent.IAgent;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;

public class Struts2ActionClampConfiguration
{
    private static IAgent fAgent;
    private static boolean initialized = false;
    /**
     * Zero until the property's set callback first runs; a negative value turns the clamp off in
     * Struts2NameFormatter.
     */
    private static int clampValue;

    public static final String kStruts2ActionClampHotPropertyKey = "introscope.agent.struts2.action.clamp";
    public static final int kStruts2ActionClampHotPropertyDefaultValue = 100;

    public static int getClampValue()
    {
        return clampValue;
    }

    public static void setClampValue(int newClampValue)
    {
        clampValue = newClampValue;
    }

    /**
     * The agent reference is replaced on every call, but registration runs only while initialized
     * is false, so building many tracers registers the property once.
     */
    public static void init(IAgent agent)
    {
        fAgent = agent;

        if (initialized == false)
        {
            initialize();
            initialized = true;
        }
    }

    private static void initialize()
    {
        ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();

        // The anonymous subclass routes configuration updates into clampValue; the cast throws
        // ClassCastException if the new value is not an Integer.
        IntegerConfigurationProperty struts2ActionClampProperty = new IntegerConfigurationProperty (
                                                                                                   kStruts2ActionClampHotPropertyKey,
                                                                                                   kStruts2ActionClampHotPropertyDefaultValue,
                                                                                                   "Metric clamp for number of unique Struts2 actions - application pairs",
                                                                                                   "",
                                                                                                   true,
                                                                                                   true,
                                                                                                   fAgent.IAgent_getModuleFeedback(),
                                                                                                   fAgent.IAgent_getModule(),
                                                                                                   fAgent.IAgent_getStringLocalizer())
        {
            public void set(Object newValue)
            {
                setClampValue((Integer) newValue);
            }
        };

        configManager.add(struts2ActionClampProperty, true);
    }
}

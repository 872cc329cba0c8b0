// Stand-in for the monitoring agent: built from the agent's profile; its messages go to standard error.
package com.wily.introscope.agent;

import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInAgent implements IAgent {
    private final Properties fProfile;
    private final ConfigurationManager fConfigurationManager;
    private final Module fModule = new Module("Agent");

    private final IModuleFeedbackChannel fFeedback = new IModuleFeedbackChannel() {
        public void error(String message) { System.err.println("[ERROR] " + message); }

        public void warn(String message) { System.err.println("[WARN] " + message); }

        public void info(String message) { System.err.println("[INFO] " + message); }

        public boolean isDebugEnabled(Module module) { return true; }

        public void debug(Module module, String message, Throwable t) {
            System.err.println("[DEBUG] [" + module + "] " + message + t);
        }
    };

    public StandInAgent(Properties profile) {
        fProfile = profile;
        fConfigurationManager = new ConfigurationManager(profile);
    }

    public Properties IAgent_getIndexedProperties() { return fProfile; }

    public ConfigurationManager IAgent_getConfigurationManager() { return fConfigurationManager; }

    public IModuleFeedbackChannel IAgent_getModuleFeedback() { return fFeedback; }

    public Module IAgent_getModule() { return fModule; }

    public Object IAgent_getStringLocalizer() { return null; }

    public IGuaranteedCounter IAgent_getGuaranteedCounter() {
        final AtomicInteger count = new AtomicInteger();
        return new IGuaranteedCounter() {
            public int next() { return count.incrementAndGet(); }

            public int prev() { return count.decrementAndGet(); }
        };
    }
}

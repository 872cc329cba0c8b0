// Stand-in for the monitoring agent's API: the agent as the extension sees it.
package com.wily.introscope.agent;

import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

public interface IAgent {
    Properties IAgent_getIndexedProperties();

    ConfigurationManager IAgent_getConfigurationManager();

    IModuleFeedbackChannel IAgent_getModuleFeedback();

    Module IAgent_getModule();

    Object IAgent_getStringLocalizer();

    IGuaranteedCounter IAgent_getGuaranteedCounter();
}

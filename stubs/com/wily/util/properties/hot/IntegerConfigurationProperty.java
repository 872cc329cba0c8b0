// Stand-in for the monitoring agent's API: a hot integer property of the agent's profile.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

public class IntegerConfigurationProperty {
    final String fKey;
    final int fDefaultValue;

    public IntegerConfigurationProperty(String key, int defaultValue, String description, String units,
                                        boolean hot, boolean visible, IModuleFeedbackChannel feedback,
                                        Module module, Object stringLocalizer) {
        fKey = key;
        fDefaultValue = defaultValue;
    }

    /** Receives the property's value, an Integer, when it is added and whenever it changes. */
    public void set(Object value) {
    }
}

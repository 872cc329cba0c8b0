// Stand-in for the monitoring agent's API: hands the agent's profile values to hot properties.
package com.wily.util.properties.hot;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationManager {
    private final Properties fProfile;
    private final Map<String, IntegerConfigurationProperty> fProperties =
            new ConcurrentHashMap<String, IntegerConfigurationProperty>();

    public ConfigurationManager(Properties profile) {
        fProfile = profile;
    }

    public void add(IntegerConfigurationProperty property, boolean setNow) {
        fProperties.put(property.fKey, property);
        if (setNow) {
            property.set(valueOf(property));
        }
    }

    /** Changes a profile value while the agent runs, as an edit of the profile does. */
    public void setProfileValue(String key, String value) {
        fProfile.setProperty(key, value);
        IntegerConfigurationProperty property = fProperties.get(key);
        if (property != null) {
            property.set(valueOf(property));
        }
    }

    private Integer valueOf(IntegerConfigurationProperty property) {
        String value = fProfile.getProperty(property.fKey);
        return value == null ? property.fDefaultValue : Integer.valueOf(value.trim());
    }
}

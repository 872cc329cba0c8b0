// Stand-in for the monitoring agent's API.
package com.wily.util.properties;

public class AttributeListing {
}

// Stand-in for the monitoring agent's API.
package com.wily.util.feedback;

public class Module {
    private final String fName;

    public Module(String name) {
        fName = name;
    }

    public String toString() { return fName; }
}

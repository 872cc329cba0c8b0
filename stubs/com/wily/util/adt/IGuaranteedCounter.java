// Stand-in for the monitoring agent's API.
package com.wily.util.adt;

public interface IGuaranteedCounter {
    /** Adds one and returns the new count. */
    int next();

    /** Takes one off and returns the new count. */
    int prev();
}

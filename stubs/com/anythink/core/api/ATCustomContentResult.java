/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

public class ATCustomContentResult {
    private final double value;

    ATCustomContentResult(double value) {
        this.value = value;
    }

    public double getCustomContentDouble() {
        return value;
    }
}

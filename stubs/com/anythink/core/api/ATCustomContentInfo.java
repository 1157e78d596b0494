/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

import java.util.Map;

public class ATCustomContentInfo {
    final String content;
    final Double value;

    public ATCustomContentInfo(String content, Map<String, Object> extra) {
        this.content = content;
        this.value = null;
    }

    public ATCustomContentInfo(double value, Map<String, Object> extra) {
        this.content = null;
        this.value = value;
    }
}

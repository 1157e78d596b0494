/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

import com.anythink.standin.TopOnStandIn;

import java.util.List;

public class ATSDKGlobalSetting {
    /** Echoes the offered value when it reaches the stand-in's content price, else -1. */
    public static ATCustomContentResult customContentReviewResult(List<ATCustomContentInfo> infos) {
        for (ATCustomContentInfo info : infos) {
            if (info.value != null) {
                return new ATCustomContentResult(info.value >= TopOnStandIn.contentPrice ? info.value : -1.0d);
            }
        }
        return new ATCustomContentResult(-1.0d);
    }
}

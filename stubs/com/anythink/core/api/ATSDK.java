/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

import android.content.Context;

import com.anythink.standin.TopOnStandIn;

import java.util.ArrayList;
import java.util.List;

/** init succeeds on the main looper when the app id and key are non-empty. */
public class ATSDK {
    public static final List<String> forbidNetworkFirmIds = new ArrayList<>();

    public static void init(Context context, String appId, String appKey, ATSDKInitListener listener) {
        TopOnStandIn.post(() -> {
            boolean ok = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
            TopOnStandIn.initialized = ok;
            if (listener == null) return;
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFail("appId or appKey is empty");
            }
        });
    }

    public static void setForbidNetworkFirmIdList(List<String> ids) {
        forbidNetworkFirmIds.clear();
        if (ids != null) forbidNetworkFirmIds.addAll(ids);
    }
}

// Stand-in for Facebook Audience Network's AdViewParentApi (not served): the hook through which
// an AdView hands its own View callbacks to the object that drives it. Only the member called.
package com.facebook.ads.internal.api;

import android.content.res.Configuration;

public interface AdViewParentApi {
    void onConfigurationChanged(Configuration newConfig);
}

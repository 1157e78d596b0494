/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.standin.FullscreenStandIn;
import com.applovin.standin.MaxStandIn;

/** The activity MAX shows full-screen ads in: the ad on screen is drawn here until it closes. */
public class AppLovinFullscreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaxStandIn.screen = this;
        if (MaxStandIn.current instanceof FullscreenStandIn) ((FullscreenStandIn) MaxStandIn.current).displayed();
    }

    /** The app ends the ad: the ad on screen is hidden (onAdHidden) and this activity finishes. */
    public void dismiss(String reason) {
        if (MaxStandIn.screen != this || !MaxStandIn.close()) finish();
    }
}

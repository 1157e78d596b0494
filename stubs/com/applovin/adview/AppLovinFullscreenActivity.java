/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.adview;

import android.app.Activity;

/** The activity MAX shows full-screen ads in. */
public class AppLovinFullscreenActivity extends Activity {
    public void dismiss(String reason) {
        finish();
    }
}

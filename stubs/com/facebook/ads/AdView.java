// Stand-in for Facebook Audience Network's banner AdView (not served). FAN's view routes its
// configuration change to its AdViewParentApi, which calls back access$001 for the View's own
// handling; only that member is called here.
package com.facebook.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    /** The View's own configuration handling, called back by the parent API. */
    public static void access$001(AdView view, Configuration newConfig) {
        view.superOnConfigurationChanged(newConfig);
    }

    private void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

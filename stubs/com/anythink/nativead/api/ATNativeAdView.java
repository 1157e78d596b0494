/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}

/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Inflates the binder's layout into itself; render fills its texts. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    void fill(String title, String body, String cta) {
        setText(binder.titleTextViewId, title);
        setText(binder.bodyTextViewId, body);
        setText(binder.callToActionButtonId, cta);
    }

    private void setText(int id, String text) {
        View v = id != 0 ? findViewById(id) : null;
        if (v instanceof TextView) ((TextView) v).setText(text);
    }
}

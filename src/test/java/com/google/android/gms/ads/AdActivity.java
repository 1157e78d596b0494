package com.google.android.gms.ads;

import android.app.Activity;

/** Test double: an activity under the Google Mobile Ads SDK's name, as ActivityTracker sees one. */
public class AdActivity extends Activity {
}

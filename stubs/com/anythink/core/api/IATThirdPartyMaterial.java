/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

import android.view.View;

public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    View getAdIconView();

    String getIconImageUrl();

    View getAdMediaView(Object... args);

    String getMainImageUrl();
}

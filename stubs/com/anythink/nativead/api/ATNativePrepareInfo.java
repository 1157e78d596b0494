/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    private View titleView;
    private View descView;
    private View ctaView;
    private View iconView;
    private View mainImageView;
    private List<View> clickViewList = new ArrayList<>();

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View v) {
        titleView = v;
    }

    public View getDescView() {
        return descView;
    }

    public void setDescView(View v) {
        descView = v;
    }

    public View getCtaView() {
        return ctaView;
    }

    public void setCtaView(View v) {
        ctaView = v;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public View getMainImageView() {
        return mainImageView;
    }

    public void setMainImageView(View v) {
        mainImageView = v;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> views) {
        clickViewList = views;
    }
}

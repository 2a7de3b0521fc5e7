package com.fl.saas.api.mixNative;

import android.app.Activity;
import android.view.View;

/**
 * The views a native ad binds: clicks on the click and call-to-action views open the ad, the close
 * view closes it.
 */
public class NativePrepareInfo {
    private Activity activity;
    private View closeView;
    private View[] ctaViews;
    private View[] clickViews;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public View getCloseView() {
        return closeView;
    }

    public void setCloseView(View closeView) {
        this.closeView = closeView;
    }

    public View[] getCtaViews() {
        return ctaViews;
    }

    public void setCtaView(View... ctaViews) {
        this.ctaViews = ctaViews;
    }

    public View[] getClickViews() {
        return clickViews;
    }

    public void setClickView(View... clickViews) {
        this.clickViews = clickViews;
    }
}

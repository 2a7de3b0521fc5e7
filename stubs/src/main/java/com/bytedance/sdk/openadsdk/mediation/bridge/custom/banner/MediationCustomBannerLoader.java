// Stand-in for the GroMore host's custom banner loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

public abstract class MediationCustomBannerLoader extends CustomLoaderBase {

    public abstract View getAdView();

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void callBannerAdShow() {
        Log.i("GroMore", "callBannerAdShow");
    }

    public void callBannerAdClick() {
        Log.i("GroMore", "callBannerAdClick");
    }

    public void callBannerAdClosed() {
        Log.i("GroMore", "callBannerAdClosed");
    }
}

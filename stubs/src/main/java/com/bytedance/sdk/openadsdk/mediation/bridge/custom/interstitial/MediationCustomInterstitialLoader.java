// Stand-in for the GroMore host's custom interstitial loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

public abstract class MediationCustomInterstitialLoader extends CustomLoaderBase {

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public abstract void showAd(Activity activity);

    public void callInterstitialShow() {
        Log.i("GroMore", "callInterstitialShow");
    }

    public void callInterstitialAdClick() {
        Log.i("GroMore", "callInterstitialAdClick");
    }

    public void callInterstitialClosed() {
        Log.i("GroMore", "callInterstitialClosed");
    }
}

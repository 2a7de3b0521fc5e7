// Stand-in for the GroMore host's custom splash loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash;

import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

public abstract class MediationCustomSplashLoader extends CustomLoaderBase {

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public abstract void showAd(ViewGroup container);

    public void callSplashAdShow() {
        Log.i("GroMore", "callSplashAdShow");
    }

    public void callSplashAdClicked() {
        Log.i("GroMore", "callSplashAdClicked");
    }

    public void callSplashAdDismiss() {
        Log.i("GroMore", "callSplashAdDismiss");
    }
}

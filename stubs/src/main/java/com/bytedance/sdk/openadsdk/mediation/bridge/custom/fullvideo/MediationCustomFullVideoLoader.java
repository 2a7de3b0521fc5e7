// Stand-in for the GroMore host's custom full-screen video loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.fullvideo;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

public abstract class MediationCustomFullVideoLoader extends CustomLoaderBase {

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public abstract void showAd(Activity activity);

    public void callAdVideoCache() {
        Log.i("GroMore", "callAdVideoCache");
    }

    public void callFullVideoAdShow() {
        Log.i("GroMore", "callFullVideoAdShow");
    }

    public void callFullVideoAdClick() {
        Log.i("GroMore", "callFullVideoAdClick");
    }

    public void callFullVideoAdClosed() {
        Log.i("GroMore", "callFullVideoAdClosed");
    }
}

// Stand-in for the GroMore host's custom reward video loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

public abstract class MediationCustomRewardVideoLoader extends CustomLoaderBase {

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public abstract void showAd(Activity activity);

    public void callAdVideoCache() {
        Log.i("GroMore", "callAdVideoCache");
    }

    public void callRewardVideoAdShow() {
        Log.i("GroMore", "callRewardVideoAdShow");
    }

    public void callRewardVideoAdClosed() {
        Log.i("GroMore", "callRewardVideoAdClosed");
    }

    public void callRewardVideoAdClick() {
        Log.i("GroMore", "callRewardVideoAdClick");
    }

    public void callRewardVideoComplete() {
        Log.i("GroMore", "callRewardVideoComplete");
    }

    public void callRewardVideoSkippedVideo() {
        Log.i("GroMore", "callRewardVideoSkippedVideo");
    }

    public void callRewardVideoRewardVerify(MediationRewardItem item) {
        Log.i("GroMore", "callRewardVideoRewardVerify " + (item == null ? null : item.getCustomData()));
    }
}

// Stand-in for the GroMore host's custom native loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

import java.util.List;

public abstract class MediationCustomNativeLoader extends CustomLoaderBase {

    public void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
        Log.i("GroMore", "callLoadSuccess " + ads);
    }
}

// Stand-in for the GroMore host's custom native loader base: only the members this project's adapter uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.CustomLoaderBase;

import java.util.ArrayList;
import java.util.List;

public abstract class MediationCustomNativeLoader extends CustomLoaderBase {

    private final List<MediationCustomNativeAd> loadedAds = new ArrayList<>();

    public void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
        loadedAds.clear();
        if (ads != null) {
            loadedAds.addAll(ads);
        }
        Log.i("GroMore", "callLoadSuccess " + ads);
    }

    /**
     * The host's part: the ads given to the last callLoadSuccess(List), to render or register.
     */
    public List<MediationCustomNativeAd> getLoadedAds() {
        return new ArrayList<>(loadedAds);
    }
}

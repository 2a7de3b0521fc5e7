// Stand-in for the TopOn host's load listener (type of the inherited field mLoadListener): each callback is logged.
package com.anythink.core.api;

import android.util.Log;

public class AdLoadEvents {

    public void onAdCacheLoaded(LoadedAd... ads) {
        StringBuilder line = new StringBuilder("onAdCacheLoaded");
        if (ads != null) {
            for (LoadedAd ad : ads) {
                line.append(' ').append(ad);
            }
        }
        Log.i("TopOn", line.toString());
    }

    public void onAdLoadError(String code, String msg) {
        Log.i("TopOn", "onAdLoadError " + code + " " + msg);
    }
}

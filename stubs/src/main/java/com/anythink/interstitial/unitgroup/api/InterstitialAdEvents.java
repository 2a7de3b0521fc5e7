// Stand-in for the TopOn host's interstitial impression listener (type of the inherited field mImpressListener): each callback is logged.
package com.anythink.interstitial.unitgroup.api;

import android.util.Log;

public class InterstitialAdEvents {

    public void onInterstitialAdShow() {
        Log.i("TopOn", "onInterstitialAdShow");
    }

    public void onInterstitialAdClicked() {
        Log.i("TopOn", "onInterstitialAdClicked");
    }

    public void onInterstitialAdClose() {
        Log.i("TopOn", "onInterstitialAdClose");
    }
}

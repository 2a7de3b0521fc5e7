// Stand-in for the TopOn host's banner impression listener (type of the inherited field mImpressionEventListener): each callback is logged.
package com.anythink.banner.unitgroup.api;

import android.util.Log;

public class BannerAdEvents {

    public void onBannerAdShow() {
        Log.i("TopOn", "onBannerAdShow");
    }

    public void onBannerAdClicked() {
        Log.i("TopOn", "onBannerAdClicked");
    }

    public void onBannerAdClose() {
        Log.i("TopOn", "onBannerAdClose");
    }
}

// Stand-in for the TopOn host's reward video impression listener (type of the inherited field mImpressionListener): each callback is logged.
package com.anythink.rewardvideo.unitgroup.api;

import android.util.Log;

public class RewardVideoAdEvents {

    public void onRewardedVideoAdPlayStart() {
        Log.i("TopOn", "onRewardedVideoAdPlayStart");
    }

    public void onRewardedVideoAdPlayEnd() {
        Log.i("TopOn", "onRewardedVideoAdPlayEnd");
    }

    public void onRewardedVideoAdPlayClicked() {
        Log.i("TopOn", "onRewardedVideoAdPlayClicked");
    }

    public void onRewardedVideoAdClosed() {
        Log.i("TopOn", "onRewardedVideoAdClosed");
    }

    public void onReward() {
        Log.i("TopOn", "onReward");
    }
}

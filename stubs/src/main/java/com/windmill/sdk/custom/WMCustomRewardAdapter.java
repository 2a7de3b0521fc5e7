// Stand-in for the ToBid host's custom reward adapter base: only the members this project's adapter uses; calls are logged.
package com.windmill.sdk.custom;

import android.app.Activity;
import android.util.Log;

import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter {

    private int biddingType;

    public abstract void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void notifyBiddingResult(boolean win, String price, Map<String, Object> extra) {
    }

    /**
     * The host's part: the bidding type this adapter runs under (1 = client bidding).
     */
    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public int getBiddingType() {
        return biddingType;
    }

    /**
     * Each call* method in this stub only writes a log line, while in the ToBid SDK these calls
     * report the adapter's load and playback events back to the host.
     */
    public void callLoadSuccess() {
        Log.i("ToBid", "callLoadSuccess");
    }

    public void callLoadBiddingSuccess(BidPrice bidPrice) {
        Log.i("ToBid", "callLoadBiddingSuccess " + bidPrice);
    }

    public void callLoadFail(WMAdapterError error) {
        Log.i("ToBid", "callLoadFail " + error);
    }

    public void callVideoAdShow() {
        Log.i("ToBid", "callVideoAdShow");
    }

    public void callVideoAdClick() {
        Log.i("ToBid", "callVideoAdClick");
    }

    public void callVideoAdClosed() {
        Log.i("ToBid", "callVideoAdClosed");
    }

    public void callVideoAdPlayComplete() {
        Log.i("ToBid", "callVideoAdPlayComplete");
    }

    public void callVideoAdSkipped() {
        Log.i("ToBid", "callVideoAdSkipped");
    }

    public void callVideoAdReward(boolean rewarded) {
        Log.i("ToBid", "callVideoAdReward " + rewarded);
    }

    public void callVideoAdRewardWithData(boolean rewarded, Map<String, Object> data) {
        Log.i("ToBid", "callVideoAdRewardWithData " + rewarded + " " + data);
    }
}

// Stand-in for the part the GroMore host's custom loader bases share: only the members this project's loaders use; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

public abstract class CustomLoaderBase {

    private int biddingType;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    /**
     * The host's part: the bidding type this loader runs under (1 = client bidding).
     */
    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public int getBiddingType() {
        return biddingType;
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public void onDestroy() {
    }

    public void callLoadSuccess() {
        Log.i("GroMore", "callLoadSuccess");
    }

    public void callLoadSuccess(double price) {
        Log.i("GroMore", "callLoadSuccess " + price);
    }

    public void callLoadFail(int code, String msg) {
        Log.i("GroMore", "callLoadFail " + code + " " + msg);
    }
}

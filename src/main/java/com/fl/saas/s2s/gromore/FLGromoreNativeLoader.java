/*
 * Bridges a native-ad slot of the mediation SDK to YdSDK's mixed native ad. load builds AdParams
 * from the slot id and any positive express size, then requests the ad. On success it wraps the ad
 * in FLGromoreFeedNativeAd and reports it, with a bidding price under client bidding; otherwise it
 * reports a failure. The loaded NativeAd is kept in mNativeAd so that receiveBidResult can upload
 * the win or loss to it, and until a load has delivered an ad that call does nothing.
 */
package com.fl.saas.s2s.gromore;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.api.YdSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FLGromoreNativeLoader extends MediationCustomNativeLoader {
    private final static String TAG = CommConstant.getClassTag("FLGromore", FLGromoreNativeLoader.class);
    /**
     * Last value handed to onNativeAdLoaded, which may be null; only receiveBidResult reads it.
     */
    private NativeAd mNativeAd;

    @Override
    public void load(Context context, AdSlot slot, MediationCustomServiceConfig serviceConfig) {
        String key = serviceConfig.getADNNetworkSlotId();
        float expressWidth = slot.getExpressViewAcceptedWidth();
        float expressHeight = slot.getExpressViewAcceptedHeight();
        AdParams.Builder builder = new AdParams.Builder(key);
        // Only positive sizes are passed on, so a zero or negative accepted width or height leaves
        // that dimension unset on the builder.
        if (expressWidth > 0) {
            builder.setExpressWidth(expressWidth);
        }
        if (expressHeight > 0) {
            builder.setExpressHeight(expressHeight);
        }
        YdSDK.loadMixNative(context, builder.build(), new NativeLoadListener() {
            @Override
            public void onAdFailed(YdError error) {
                LogcatUtil.d(TAG, "onAdFailed");
                callLoadFail(error.getCode(), error.getMsg());
            }

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                LogcatUtil.d(TAG, "onNativeAdLoaded");
                // Assigned before the null check, so a null delivery also clears any ad stored by
                // an earlier load.
                mNativeAd = nativeAd;
                if (nativeAd != null) {
                    List nativeAds = new ArrayList<>();
                    MediationCustomNativeAd customNativeAd = new FLGromoreFeedNativeAd(nativeAd, context);
                    // A price is attached only under client bidding, and a negative ECPM is
                    // clamped, e.g. -1.0 is reported as 0.0.
                    if (isClientBidding()) {
                        double ecpm = nativeAd.getECPM();
                        if (ecpm < 0) {
                            ecpm = 0;
                        }
                        customNativeAd.setBiddingPrice(ecpm);
                    }
                    nativeAds.add(customNativeAd);
                    // The reported list always holds exactly one wrapped ad.
                    callLoadSuccess(nativeAds);
                } else {
                    callLoadFail(-1, "native ad is null");
                }
            }
        });
    }

    /**
     * Notifies the ad network whether the bid was won or lost.
     * secondPrice The second quote that the winner will normally report to the ad network
     *
     */
    @Override
    public void receiveBidResult(boolean win, double secondPrice, int loseReason, Map<String, Object> extraInfo) {
        try {
            NativeAd yd = mNativeAd;
            if (yd != null) {
                // The second price is truncated to int, e.g. 12.9 becomes 12, and the last
                // argument is always 0; exceptions from the upload are printed and do not reach
                // the caller.
                yd.biddingResultUpload(win, (int) secondPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // bidding type 1 is client-side bidding
    public boolean isClientBidding() {
        return this.getBiddingType() == 1;
    }
}

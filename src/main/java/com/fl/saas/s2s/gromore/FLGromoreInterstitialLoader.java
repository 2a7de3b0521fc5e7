/*
 * Connects Yd interstitial ads to the mediation SDK's custom interstitial loader. load builds a
 * YdInterstitial for the slot id and requests it. The listener reports load success, with eCPM for
 * client bidding, and passes display, click, close and failure events to the mediation callbacks.
 * showAd shows the ad in the given activity on the UI thread. Bid results go to the SDK, and
 * onDestroy releases the ad.
 */
package com.fl.saas.s2s.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdInterstitial;

import java.util.Map;

public class FLGromoreInterstitialLoader extends MediationCustomInterstitialLoader {

    private static final String TAG = CommConstant.getClassTag("FLGromore", FLGromoreInterstitialLoader.class);

    /**
     * Assigned when load builds the ad and set back to null by onDestroy. The listener, showAd and
     * receiveBidResult all use it.
     */
    private YdInterstitial ydInterstitial;


    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        String codeId = serviceConfig.getADNNetworkSlotId();
        // build() assigns the field before requestInterstitial runs, so onAdReady can read the
        // eCPM from it.
        ydInterstitial = new YdInterstitial.Builder(context)
                .setKey(codeId)
                .setInterstitialListener(new AdViewInterstitialListener() {
                    @Override
                    public void onAdFailed(YdError error) {
                        LogcatUtil.d(TAG, "ydInterstitial onAdFailed:" + error.toString());
                        callLoadFail(error.getCode(), error.getMsg());
                    }

                    @Override
                    public void onAdReady() {
                        LogcatUtil.d(TAG, "ydInterstitial onAdReady");
                        // For client bidding the success carries a price, and a negative eCPM is
                        // sent as 0. Otherwise the success has no price.
                        if (isClientBidding()) {
                            double ecpm = ydInterstitial.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdDisplay() {
                        LogcatUtil.d(TAG, "ydInterstitial onAdDisplay");
                        callInterstitialShow();
                    }

                    @Override
                    public void onAdClick(String url) {
                        LogcatUtil.d(TAG, "ydInterstitial onAdClick");
                        callInterstitialAdClick();
                    }

                    @Override
                    public void onAdClosed() {
                        LogcatUtil.d(TAG, "ydInterstitial onAdClosed");
                        callInterstitialClosed();
                    }

                }).build();

        ydInterstitial.requestInterstitial();

    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when an ad exists and the SDK says it is ready.
        if (ydInterstitial != null && ydInterstitial.isReady()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void onDestroy() {
        // After the first call the field is null, so a second call does nothing.
        if (ydInterstitial != null) {
            ydInterstitial.destroy();
            ydInterstitial = null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraData) {
        super.receiveBidResult(win, winnerPrice, loseReason, extraData);
        try {
            if (ydInterstitial != null) {
                // The price is truncated to int, so 15.9 is uploaded as 15. The third argument is
                // always 0. An exception is printed, not thrown.
                ydInterstitial.biddingResultUpload(win, (int) winnerPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity) {
        // The ad is shown from a task on the UI thread. The null check runs there, so an ad
        // destroyed before the task runs is skipped.
        DeviceUtil.postUI(() -> {
            if (ydInterstitial != null) {
                ydInterstitial.show(activity);
            }
        });
    }


    /**
     * Compares the mediation bidding type with 1. onAdReady uses the result to decide whether to
     * attach a price.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }
}

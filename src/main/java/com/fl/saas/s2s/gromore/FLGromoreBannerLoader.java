/*
 * Connects a Yd banner to the mediation SDK's custom banner loader. load builds a YdBanner from
 * the slot id and an optional size, then starts the request. The listener keeps the received view
 * for getAdView and isReadyCondition, and passes load, show, click, close and failure events to
 * the matching mediation callbacks. load, the listener, receiveBidResult and onDestroy all share
 * the ydBanner field.
 */
package com.fl.saas.s2s.gromore;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.base.interfaces.AdViewBannerListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdBanner;

import java.util.Map;

public class FLGromoreBannerLoader extends MediationCustomBannerLoader {

    private static final String TAG = CommConstant.getClassTag("FLGromore", FLGromoreBannerLoader.class);

    /**
     * Assigned in load before the request starts and set back to null by onDestroy.
     */
    private YdBanner ydBanner;
    /**
     * Stays null until onReceived stores the SDK's view; isReadyCondition checks it.
     */
    private View bannerView;

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        String codeId = serviceConfig.getADNNetworkSlotId();

        //设置期望的广告尺寸
        float expressWidth = adSlot.getExpressViewAcceptedWidth();
        float expressHeight = adSlot.getExpressViewAcceptedHeight();

        YdBanner.Builder builder = new YdBanner.Builder(context)
                .setKey(codeId)
                .setBannerListener(new AdViewBannerListener() {
                    @Override
                    public void onReceived(View adView) {
                        LogcatUtil.d(TAG, "onReceived");
                        bannerView = adView;
                        // For client bidding the load success carries the banner's eCPM; otherwise
                        // the success is sent without a price.
                        if (isClientBidding()) {
                            // ydBanner is assigned before requestBanner is called, so it is
                            // already set when this callback reads it.
                            double ecpm = ydBanner.getECPM();
                            // A negative eCPM is clamped, so -1 is reported as 0.
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdExposure() {
                        LogcatUtil.d(TAG, "onAdExposure");
                        callBannerAdShow();
                    }

                    @Override
                    public void onAdClick(String result) {
                        LogcatUtil.d(TAG, "onAdClick");
                        callBannerAdClick();
                    }

                    @Override
                    public void onClosed() {
                        LogcatUtil.d(TAG, "onClosed");
                        callBannerAdClosed();
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        LogcatUtil.d(TAG, "error:" + error.toString());
                        callLoadFail(error.getCode(), error.getMsg());
                    }
                });
        // Size is passed only when both accepted dimensions are positive. Floats are truncated, so
        // 320.7 by 50.0 becomes 320 by 50. A zero in either dimension leaves both unset on the
        // builder.
        if (expressWidth > 0 && expressHeight > 0) {
            builder.setExpressWidth((int) expressWidth)
                    .setExpressHeight((int) expressHeight);
        }
        // Built and stored before the request so that the listener can read the eCPM from it.
        ydBanner = builder.build();
        ydBanner.requestBanner();

    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready once onReceived has stored a view.
        return bannerView != null ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onDestroy() {
        // After the first call the field is null, so a second call does nothing.
        if (ydBanner != null) {
            ydBanner.destroy();
            ydBanner = null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraData) {
        super.receiveBidResult(win, winnerPrice, loseReason, extraData);
        try {
            if (ydBanner != null) {
                // The winning price is truncated to int, so 12.9 is uploaded as 12. The third
                // argument is always 0. Any exception is printed instead of being thrown.
                ydBanner.biddingResultUpload(win, (int) winnerPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isClientBidding() {
        // Compares the mediation bidding type with 1. onReceived uses the result to decide whether
        // to attach a price.
        return getBiddingType() == 1;
    }
}

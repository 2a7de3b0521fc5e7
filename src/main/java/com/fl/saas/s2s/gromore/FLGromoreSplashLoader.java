/*
 * Adapts a splash slot of the mediation SDK to YdSpread. load works out what share of the screen
 * the slot's accepted height covers, then builds a YdSpread that reports load success through a
 * load listener and reports display, failure, close and click through a spread listener, and
 * requests the splash. Two fields are shared: ydSpread, used for the ECPM, the bid-result upload
 * and destroy, and mSpreadAd, the loaded ad that isReadyCondition checks and showAd renders into
 * the given container. onDestroy releases both.
 */
package com.fl.saas.s2s.gromore;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdSpread;

import java.util.Map;

//开屏
public class FLGromoreSplashLoader extends MediationCustomSplashLoader {
    private final static String TAG = CommConstant.getClassTag("FLGromore", FLGromoreSplashLoader.class);
    /**
     * Built in load; the load listener reads its ECPM, which works because the field is assigned
     * before requestSpread runs.
     */
    private YdSpread ydSpread;
    /**
     * Set once a splash has loaded; its presence alone decides readiness.
     */
    private SpreadLoadListener.SpreadAd mSpreadAd;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        String key = serviceConfig.getADNNetworkSlotId();
        // Full screen is the fallback whenever a height is missing or the computation throws.
        float percentage = 1f;
        try {
            float height = adSlot.getExpressViewAcceptedHeight();
            float mobileHeight = DeviceUtil.px2dip(DeviceUtil.getMobileHeight());
            if (mobileHeight > 0 && height > 0) {
                // The accepted height is compared with the screen height converted from px to dp,
                // and only shares in [0.75, 1) are kept, e.g. 600/800 = 0.75 stays while 500/800 =
                // 0.625 and 800/800 = 1.0 both become 1.
                percentage = height / mobileHeight;
                if (percentage < 0.75f || percentage >= 1) {
                    percentage = 1; // 高度占比超过范围，按照高度为屏幕高度。
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ydSpread = new YdSpread.Builder(context)
                .setKey(key)//广告位ID
                .setScreenPercentage(percentage)
                .setSpreadLoadListener(spreadAd -> {
                    LogcatUtil.d(TAG, "onADLoaded");
                    mSpreadAd = spreadAd;
                    // Under client bidding the ECPM, clamped at 0 when negative, is passed with
                    // the success report.
                    if (isClientBidding()) {
                        double ecpm = ydSpread.getECPM();
                        if (ecpm < 0) {
                            ecpm = 0;
                        }
                        callLoadSuccess(ecpm);//填充成功，传递ECPM
                    } else {
                        callLoadSuccess();
                    }
                })
                .setSpreadListener(new AdViewSpreadListener() {

                    @Override
                    public void onAdDisplay() {
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdFailed(YdError ydError) {
                        callLoadFail(ydError.getCode(), ydError.getMsg());
                    }

                    @Override
                    public void onAdClose() {
                        callSplashAdDismiss();
                    }

                    @Override
                    public void onAdClick(String url) {
                        callSplashAdClicked();
                    }
                })
                .build();
        ydSpread.requestSpread();
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        // The show is posted through DeviceUtil.postUI, and the null checks run inside the task,
        // so it is skipped for a null container or for an ad cleared before the task runs.
        DeviceUtil.postUI(()->{
            if (mSpreadAd != null && adContainer != null) {
                mSpreadAd.show(adContainer);
            }
        });
    }
    /**
     * 广告材料缓存就绪
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        if (mSpreadAd != null) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }
    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int loseReason, Map<String, Object> extraData) {
        // Super is notified first; the price is then truncated to int, e.g. 15.6 becomes 15, and
        // uploaded with 0 as the last argument, with exceptions printed and not rethrown.
        super.receiveBidResult(isWin, winPrice, loseReason, extraData);
        try {
            YdSpread yd = ydSpread;
            if (yd != null) {
                yd.biddingResultUpload(isWin, (int) winPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // bidding type 1 is client-side bidding
    public boolean isClientBidding() {
        return this.getBiddingType() == 1;
    }

    @Override
    public void onDestroy() {
        // When ydSpread exists, mSpreadAd is cleared with it, so isReadyCondition then reports not
        // ready and showAd does nothing.
        super.onDestroy();
        if (ydSpread != null) {
            ydSpread.destroy();
            ydSpread = null;
            mSpreadAd = null;
        }
    }
}

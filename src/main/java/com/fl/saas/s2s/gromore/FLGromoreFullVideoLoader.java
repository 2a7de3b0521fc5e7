/*
 * Connects Yd full-screen video ads to the mediation SDK's custom full-video loader. load builds a
 * YdFullVideo with sound on and requests it. The listener reports load success, with eCPM for
 * client bidding, then marks the video cached. It also passes show, click, close and failure
 * events on. showAd plays the video on the UI thread. Bid results go to the SDK, and onDestroy
 * releases the ad.
 */
package com.fl.saas.s2s.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.fullvideo.MediationCustomFullVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.base.interfaces.AdViewFullVideoListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdFullVideo;

import java.util.Map;

public class FLGromoreFullVideoLoader extends MediationCustomFullVideoLoader {

    private static final String TAG = CommConstant.getClassTag("FLGromore", FLGromoreFullVideoLoader.class);

    /**
     * Assigned when load builds the ad and set back to null by onDestroy. The listener, showAd and
     * receiveBidResult all use it.
     */
    private YdFullVideo ydFullVideo;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        String codeId = serviceConfig.getADNNetworkSlotId();
        YdFullVideo.Builder builder = new YdFullVideo.Builder(context);
        // build() assigns the field before requestFullVideo runs, so the listener can read the
        // eCPM from it.
        ydFullVideo = builder.setKey(codeId).
                setMute(false).setVideoListener(new AdViewFullVideoListener() {
                    @Override
                    public void onAdFailed(YdError error) {
                        LogcatUtil.d(TAG, "onAdFailed:" + error);
                        callLoadFail(error.getCode(), error.getMsg());
                    }

                    @Override
                    public void onVideoPrepared() {
                        LogcatUtil.d(TAG, "onVideoPrepared");
                        // A negative eCPM is sent as 0, so -3 becomes 0.
                        if (isClientBidding()) {
                            double ecpm = ydFullVideo.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                        // Cache is reported after load success, in that order.
                        callAdVideoCache();
                    }

                    @Override
                    public void onVideoPlayStart() {
                        // Play start is the full-screen video's show.
                        LogcatUtil.d(TAG, "onVideoPlayStart");
                        callFullVideoAdShow();
                    }

                    @Override
                    public void onAdClicked() {
                        LogcatUtil.d(TAG, "onAdClicked");
                        callFullVideoAdClick();
                    }

                    @Override
                    public void onPageDismiss() {
                        LogcatUtil.d(TAG, "onPageDismiss");
                        callFullVideoAdClosed();
                    }
                }).build();

        ydFullVideo.requestFullVideo();
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when an ad exists and the SDK says it is ready.
        if (ydFullVideo != null && ydFullVideo.isReady()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void onDestroy() {
        // After the first call the field is null, so a second call does nothing.
        if (ydFullVideo != null) {
            ydFullVideo.destroy();
            ydFullVideo = null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraData) {
        super.receiveBidResult(win, winnerPrice, loseReason, extraData);
        try {
            if (ydFullVideo != null) {
                // The price is truncated to int, so 8.7 is uploaded as 8. The third argument is
                // always 0. An exception is printed, not thrown.
                ydFullVideo.biddingResultUpload(win, (int) winnerPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity) {
        // The null check runs inside the posted task, so an ad destroyed before the task runs is
        // skipped.
        DeviceUtil.postUI(() -> {
            if (ydFullVideo != null) {
                ydFullVideo.show();
            }
        });
    }

    /**
     * Compares the mediation bidding type with 1. onVideoPrepared uses the result to decide
     * whether to attach a price.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

}

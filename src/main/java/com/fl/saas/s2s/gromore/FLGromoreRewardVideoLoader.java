/*
 * Adapts a reward-video slot of the mediation SDK to YdVideo. load reads the slot id, user id and
 * user data, then builds a YdVideo whose listener turns each YdVideo event into the matching
 * mediation callback, and requests the video. The built instance is kept in ydVideo, which
 * isReadyCondition, showAd, receiveBidResult and onDestroy all read. mTransID is shared between
 * the check listener, which sets it, and the reward item, which reads it when the reward is
 * reported. onDestroy releases the video and clears the field, after which showAd and the upload
 * skip it and readiness is reported as not ready.
 */
package com.fl.saas.s2s.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdVideo;

import java.util.HashMap;
import java.util.Map;

public class FLGromoreRewardVideoLoader extends MediationCustomRewardVideoLoader {
    private final static String TAG = CommConstant.getClassTag("FLGromore", FLGromoreRewardVideoLoader.class);
    /**
     * Created in load and cleared in onDestroy; the listener reads it directly, which works
     * because it is assigned before the request is sent.
     */
    private YdVideo ydVideo;
    /**
     * Transaction id delivered by the check listener, or null; every load resets it.
     */
    private String mTransID;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        String key = serviceConfig.getADNNetworkSlotId();
        String userID = "";
        String customData = "";
        // Reading the slot is guarded, so on an exception the user id and data stay empty strings;
        // a null user id also counts as empty at the check below.
        try {
            if (adSlot != null) {
                userID = adSlot.getUserID();
                customData = adSlot.getUserData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        YdVideo.Builder builder = new YdVideo.Builder(context)
                .setKey(key)
                .setMute(false);
        // The user id, custom data and check listener are attached only when a user id exists.
        // Without one, mTransID stays cleared and the reward carries no custom data.
        mTransID = null;
        if (!TextUtils.isEmpty(userID)) {
            builder.setUserId(userID)
                    .setCustomData(customData)
                    .setAdViewVideoCheckListener(new AdViewVideoCheckListener() {
                        @Override
                        public void onVideoCheckReward(String transID) {
                            mTransID = transID;
                        }
                    });
        }
        ydVideo = builder.setVideoListener(new AdViewVideoListener() {
            @Override
            public void onVideoPrepared() {
                LogcatUtil.d(TAG, "onVideoPrepared");
                // Under client bidding the success report carries the ECPM clamped at 0, e.g. -2.5
                // becomes 0.0; in both branches the cache callback follows the success report.
                if (isClientBidding()) {
                    double ecpm = ydVideo.getECPM();
                    if (ecpm < 0) {
                        ecpm = 0;
                    }
                    callLoadSuccess(ecpm);
                } else {
                    callLoadSuccess();
                }
                callAdVideoCache();
            }

            @Override
            public void onAdFailed(YdError error) {
                LogcatUtil.d(TAG, "onAdFailed:" + error);
                callLoadFail(error.getCode(), error.getMsg());
            }

            @Override
            public void onAdShow() {
                LogcatUtil.d(TAG, "onAdShow");
                callRewardVideoAdShow();
            }

            @Override
            public void onAdClose() {
                LogcatUtil.d(TAG, "onAdClose");
                callRewardVideoAdClosed();
            }

            @Override
            public void onAdClick(String url) {
                LogcatUtil.d(TAG, "onAdClick");
                callRewardVideoAdClick();
            }

            @Override
            public void onVideoCompleted() {
                LogcatUtil.d(TAG, "onVideoCompleted");
                callRewardVideoComplete();
            }

            @Override
            public void onSkipVideo() {
                LogcatUtil.d(TAG, "onSkipVideo");
                callRewardVideoSkippedVideo();
            }

            @Override
            public void onVideoReward(double v) {
                LogcatUtil.d(TAG, "onVideoReward");
                // The reward is always reported as verified, with amount 0 and an empty reward
                // name.
                callRewardVideoRewardVerify(new MediationRewardItem() {
                    @Override
                    public boolean rewardVerify() {
                        return true;
                    }

                    @Override
                    public float getAmount() {
                        return 0;
                    }

                    @Override
                    public String getRewardName() {
                        return "";
                    }

                    @Override
                    public Map<String, Object> getCustomData() {
                        // Custom data is built when it is asked for, so it holds whatever transID
                        // the check listener has set by then, e.g. a map with key transID; with no
                        // id it returns null.
                        if (!TextUtils.isEmpty(mTransID)) {
                            Map info = new HashMap<>();
                            info.put("transID", mTransID);
                            return info;
                        }
                        return null;
                    }
                });
            }
        }).build();
        // The request is sent only after ydVideo is assigned, since onVideoPrepared reads the ECPM
        // through that field.
        ydVideo.requestRewardVideo();
    }

    /**
     * Ad material caching is ready
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when a video exists and YdVideo itself reports ready; after onDestroy this
        // always returns not ready.
        if (ydVideo != null && ydVideo.isReady()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void onDestroy() {
        if (ydVideo != null) {
            // Clearing the field makes later showAd and receiveBidResult calls skip the video.
            ydVideo.destroy();
            ydVideo = null;
        }
    }
    /**
     * Reports the bidding result to the ad network
     * @param isWin  Whether bidding is successful
     * @param winPrice  second price when success or new price when failure
     * @param loseReason  lose reason
     * @param extraData  extra info
     */
    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int loseReason, Map<String, Object> extraData) {
        // Super is notified first; the price is then truncated to int, e.g. 8.75 becomes 8, and
        // uploaded with a fixed 0 as the last argument, with exceptions printed rather than
        // rethrown.
        super.receiveBidResult(isWin, winPrice, loseReason, extraData);
        try {
            YdVideo yd = ydVideo;
            if (yd != null) {
                yd.biddingResultUpload(isWin, (int) winPrice, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // bidding type 1 is client-side bidding
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void showAd(Activity activity) {
        // The show is posted through DeviceUtil.postUI, and the null check runs inside the posted
        // task, so a destroy that happens before the task runs makes it skip the show.
        DeviceUtil.postUI(()->{
            if (ydVideo != null) {
                ydVideo.show(activity);
            }
        });
    }
}

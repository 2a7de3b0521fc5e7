/*
 * Drives one YdVideo per adapter. startLoad builds it with the slot key and optional user data,
 * attaches a listener that turns its events into TopOn load, bidding and impression callbacks, and
 * then requests the video. Both entry points read slot_id and the user fields, then wait for
 * initSDK before calling startLoad. show, isAdReady and destory all act on the ydVideo field,
 * which holds either the video built here or one taken from the bid cache by payload.
 */
package com.fl.saas.s2s.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdVideo;

import java.util.Map;
import java.util.UUID;

/**
 * TopOn reward video adapter over YdVideo. C2S bidding uses the same bid cache as the native
 * adapter, keyed by random bid ids.
 */
public class FLTopOnRewardVideoAdapter extends CustomRewardVideoAdapter {

    private final static String TAG = CommConstant.getClassTag("FL", FLTopOnRewardVideoAdapter.class);
    private Context mContext;
    /**
     * Either built by startLoad or popped from the bid cache; show, isAdReady and destory go
     * through it and treat null as no ad.
     */
    private YdVideo ydVideo;
    private String slotId;
    /**
     * Read from the local map key user_id, cast as a String.
     */
    private String userId;
    /**
     * Read from user_custom_data; it is sent only together with a non-empty userId.
     */
    private String extra;
    /**
     * Builds the video unmuted for slotId. A non-null biddingListener marks a bid request, while a
     * plain load passes null.
     */
    private void startLoad(final ATBiddingListener biddingListener) {
        YdVideo.Builder videoBuilder = new YdVideo.Builder(mContext)
                .setKey(slotId)
                .setMute(false);

        // User id, custom data and the check listener are only added when userId is non-empty; the
        // check callback itself does nothing.
        if (!TextUtils.isEmpty(userId)) {
            videoBuilder.setUserId(userId)
                    .setCustomData(extra)
                    .setAdViewVideoCheckListener(new AdViewVideoCheckListener() {
                        @Override
                        public void onVideoCheckReward(String transId) {
                        }
                    });
        }

        // ydVideo is assigned before requestRewardVideo, so onVideoPrepared can read its eCPM and
        // put it in the cache.
        ydVideo = videoBuilder.setVideoListener(new AdViewVideoListener() {
            @Override
            public void onAdShow() {
                LogcatUtil.d(TAG, "onAdShow");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onAdClose() {
                LogcatUtil.d(TAG, "onAdClose");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onVideoPrepared() {
                LogcatUtil.d(TAG, "onVideoPrepared");

                // The bid id is a random UUID, and eCPM is divided by 100 in RMB, so 800 becomes
                // 8.0. The bidding result carries no ad object. The YdVideo itself is stored for
                // the later pop.
                if (biddingListener != null) {
                    String bidId = UUID.randomUUID().toString();
                    FLTopOnInitManager.getInstance().putBidAdObject(bidId, ydVideo);
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ydVideo.getECPM() == 0 ? 0.0 : ydVideo.getECPM() / 100.0, bidId, null, ATAdConst.CURRENCY.RMB), null);
                }

                // The load listener fires on the bid path too, right after the bid result.
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onVideoReward(double eCPM) {
                LogcatUtil.d(TAG, "onVideoReward, ecpm:" + eCPM);
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onVideoCompleted() {
                LogcatUtil.d(TAG, "onVideoCompleted");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onAdClick(String url) {
                LogcatUtil.d(TAG, "onAdClick");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            // A skip is only logged and is not passed to TopOn.
            @Override
            public void onSkipVideo() {
                LogcatUtil.d(TAG, "onSkipVideo");
            }

            // A load failure goes to both listeners when they are set.
            @Override
            public void onAdFailed(YdError error) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", error.toString());
                }
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(error.toString()), null);
                }
            }
        }).build();
        ydVideo.requestRewardVideo();
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        mContext = context;
        slotId = (String) serverExtra.get("slot_id");

        // With no local map, the user fields keep their values from an earlier request on this
        // adapter.
        if (localExtra != null) {
            userId = (String) localExtra.get("user_id");
            extra = (String) localExtra.get("user_custom_data");
        }


        if (TextUtils.isEmpty(slotId)) {
            String msg = "slot_id is empty!";
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", msg);
            }
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            FLTopOnInitManager.getInstance().initSDK(context, serverExtra, new FLTopOnInitManager.InitCallback() {
                @Override
                public void onFinish() {
                    startLoad(biddingListener);
                }
            });
        }
        return true;
    }

    @Override
    public void show(Activity activity) {
        if (ydVideo != null) {
            ydVideo.show();
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mContext = context;
        slotId = (String) serverExtra.get("slot_id");
        if (localExtra != null) {
            userId = (String) localExtra.get("user_id");
            extra = (String) localExtra.get("user_custom_data");
        }

        if (TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "slot_id is empty!");
            }
        } else {
            // With a payload, the YdVideo stored under that bid id is taken back instead of
            // loading. An already held ydVideo is kept, and the popped one is not stored.
            if (serverExtra.containsKey("payload")) {
                String payload = (String) serverExtra.get("payload");
                if (!TextUtils.isEmpty(payload)) {
                    Object bidObject = FLTopOnInitManager.getInstance().popBidAdObject(payload);
                    // Anything but a YdVideo, including a missing entry, is reported as an empty
                    // cache.
                    if (bidObject instanceof YdVideo) {
                        if (ydVideo == null) {
                            ydVideo = (YdVideo) bidObject;
                        }
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("", "FL: Bidding Cache is empty.");
                        }
                    }
                }
            } else {
                FLTopOnInitManager.getInstance().initSDK(context, serverExtra, new FLTopOnInitManager.InitCallback() {
                    @Override
                    public void onFinish() {
                        // A plain load passes no bidding listener, so onVideoPrepared reports only
                        // to mLoadListener.
                        startLoad(null);
                    }
                });
            }
        }
    }

    @Override
    public boolean isAdReady() {
        if (ydVideo != null) {
            return ydVideo.isReady();
        }
        return false;
    }

    @Override
    public void destory() {
        if (ydVideo != null) {
            ydVideo.destroy();
            ydVideo = null;
        }
    }


    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return FLTopOnInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return FLTopOnInitManager.getInstance().getNetworkName();
    }


}

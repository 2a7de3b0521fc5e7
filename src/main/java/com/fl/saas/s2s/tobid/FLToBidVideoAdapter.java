package com.fl.saas.s2s.tobid;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdVideo;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.custom.WMCustomRewardAdapter;
import com.windmill.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts a YdVideo rewarded ad to the WindMill custom reward adapter. Each load replaces the held
 * YdVideo, and destroyAd clears it.
 */
public class FLToBidVideoAdapter extends WMCustomRewardAdapter {
    private YdVideo ydVideo;
    private static final String TAG = CommConstant.getClassTag("FLToBid", FLToBidVideoAdapter.class);

    /**
     * This is cleared by each load and set only by the check listener, which is registered only
     * when a userId is present. When it is non-empty, the reward callback forwards it as "transID".
     */
    private String mTransID;
    @Override
    public void loadAd(Activity activity, final Map<String, Object> localExtra, Map<String, Object> serverExtra) {

        // The placement id is read from serverExtra, not from localExtra.
        String adUnitId = (String) serverExtra.get("placementId");
        String userId = "";
        String extra = "";
        // If reading a value fails, for example when a key maps to null, the exception is caught
        // here. The fields not yet read keep their empty defaults and loading continues.
        try {
            // Get the media configuration information
            // 获取媒体配置信息
            if (localExtra != null) {
                if (localExtra.containsKey("userId")) {
                    userId = localExtra.get("userId").toString();
                }
                if (localExtra.containsKey("extra")) {
                    extra = localExtra.get("extra").toString();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        YdVideo.Builder builder = new YdVideo.Builder(activity)
                .setKey(adUnitId)
                .setMute(false);

        // User id, custom data and the reward check listener are attached only together. With an
        // empty userId no check listener exists, so mTransID stays cleared for this load.
        mTransID = null;
        if(!TextUtils.isEmpty(userId)){
            builder.setUserId(userId)
                    .setCustomData(extra)
                    .setAdViewVideoCheckListener(new AdViewVideoCheckListener() {
                        @Override
                        public void onVideoCheckReward(String transId) {
                            mTransID = transId;
                        }
                    });
        }

        this.ydVideo = builder.setVideoListener(new AdViewVideoListener() {
                            @Override
                            public void onAdShow() {
                                LogcatUtil.d(TAG, "onAdShow");
                                // The ad has been shown. The onAdShow() method will be called once the ad is shown.
                                // 广告展现成功，当广告展现时会调用此方法
                                callVideoAdShow();
                            }

                            @Override
                            public void onAdClose() {
                                LogcatUtil.d(TAG, "onAdClose");
                                // Ad closed. The onAdClose() method will be called once the ad is closed.
                                // 广告关闭，当广告关闭时会调用此方法
                                callVideoAdClosed();
                            }

                            @Override
                            public void onVideoPrepared(){
                                LogcatUtil.d(TAG, "onVideoPrepared");
                                // Only bidding type 1 reports a bid price, and it does so before
                                // callLoadSuccess. This reads ydVideo, which is assigned before
                                // requestRewardVideo is called.
                                if (getBiddingType() == 1) {
                                    callLoadBiddingSuccess(new BidPrice(String.valueOf(ydVideo.getECPM())));//cpm
                                }
                                callLoadSuccess();
                            }

                            @Override
                            public void onVideoReward(double d) {
                                LogcatUtil.d(TAG, "onVideoReward");
                                // The viewer received a reward. This happens only if the viewer watches the video to the end.
                                // The onVideoReward() method will be called.
                                // 观众获得了奖励。当观众完整地观看了视频广告时回调此方法
                                if(TextUtils.isEmpty(mTransID))
                                {
                                    callVideoAdReward(true);
                                }else
                                {
                                    HashMap map = new HashMap<>();
                                    map.put("transID", mTransID);
                                    callVideoAdRewardWithData(true,map);
                                }
                            }

                            @Override
                            public void onVideoCompleted() {
                                LogcatUtil.d(TAG, "onVideoCompleted");
                                // Video playback finished. The onVideoCompleted() method will be called.
                                // 播放完成，当广告播放完成时会调用此方法
                                callVideoAdPlayComplete();
                            }

                            @Override
                            public void onAdClick(String url) {
                                LogcatUtil.d(TAG, "onAdClick");
                                // Ad Clicked. The onAdClick() method will be called once the ad is clicked.
                                // 广告被点击，当广告被点击时会调用此方法
                                callVideoAdClick();
                            }

                            @Override
                            public void onSkipVideo() {
                                LogcatUtil.d(TAG, "onSkipVideo");
                                // Ad was skipped. The onSkipVideo() method will be called once the ad is skipped.
                                // 广告被跳过，当广告被跳过时会调用此方法
                                callVideoAdSkipped();
                            }

                            @Override
                            public void onAdFailed(YdError ydError) {
                                LogcatUtil.d(TAG, "onAdFailed:"+ydError);
                                callLoadFail(new WMAdapterError(ydError.getCode(), ydError.getMsg()));
                            }
                        })
                        .build();

        // The outcome arrives only through the listener: onVideoPrepared on success, onAdFailed on
        // failure.
        ydVideo.requestRewardVideo();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        // Before loadAd or after destroyAd this is a no-op.
        if (ydVideo != null) {
            ydVideo.show();
        }
    }

    @Override
    public boolean isReady() {
        return ydVideo != null && ydVideo.isReady();
    }

    @Override
    public void notifyBiddingResult(boolean success, String winningPrice, Map<String, Object> extraData) {
        super.notifyBiddingResult(success, winningPrice, extraData);
        try{
            BaseAPI ydBaseAPI = ydVideo;
            if (null != ydBaseAPI)
            {
                // The price string is parsed as a float and truncated to int, so "12.9" uploads as
                // 12. A null or non-numeric price throws, the exception is caught below and
                // nothing is uploaded.
                ydBaseAPI.biddingResultUpload(success, (int)Float.parseFloat(winningPrice), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroyAd() {
        // Nulling after destroy makes a repeated destroyAd call harmless, and isReady then returns
        // false.
        if(ydVideo != null){
            ydVideo.destroy();
            ydVideo = null;
        }
    }
}

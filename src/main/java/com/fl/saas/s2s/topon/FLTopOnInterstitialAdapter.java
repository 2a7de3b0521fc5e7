/*
 * Connects the YdInterstitial SDK to TopOn's custom interstitial slot through two flows that share
 * slotId, mContext and ydInterstitial. In bidding, startBiddingRequest initialises the SDK via
 * FLTopOnInitManager and calls startLoad with the bidding listener. onAdReady then stores the
 * loaded YdInterstitial under a random bid id and reports a price. TopOn later calls
 * loadCustomNetworkAd with that id as payload, which takes the same object back from the manager
 * so show and isAdReady act on it. Without a payload, loadCustomNetworkAd loads directly with no
 * bidding listener.
 */
package com.fl.saas.s2s.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdInterstitial;

import java.util.Map;
import java.util.UUID;

/**
 * 展示类广告使用继承 CustomInterstitialAdapter
 */
public class FLTopOnInterstitialAdapter extends CustomInterstitialAdapter {

    private static final String TAG = CommConstant.getClassTag("FL", FLTopOnInterstitialAdapter.class);
    //广告位ID
    private String slotId;

    /**
     * The same instance loads the ad and is what show and isAdReady use; in bidding it is also the
     * object cached in the init manager.
     */
    private YdInterstitial ydInterstitial;

    /**
     * Kept only so startLoad can build the YdInterstitial, which may happen later from the init
     * callback.
     */
    private Context mContext;

    /**
     * 竞价逻辑，在请求竞价时，会触发此方法
     * mContext 注意避免内存泄漏
     * serverInfo 为服务端返回的三方广告位参数
     * localInfo 为客户端本地传入的参数
     */

    @Override
    public boolean startBiddingRequest(Context mContext, Map<String, Object> serverInfo, Map<String, Object> localInfo, final ATBiddingListener biddingListener) {
        // These fields must be set before initSDK, because onFinish may call startLoad
        // synchronously inside it.
        this.mContext = mContext;
        this.slotId = (String) serverInfo.get("slot_id");
        // 判断服务端返回参数
        if (TextUtils.isEmpty(slotId)) {
            // With no slot_id, both listeners get the same failure and init is skipped; the method
            // still returns true.
            String errorMsg = "slot_id is empty!";
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", errorMsg);
            }
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
            }
        } else {
            // If the SDK was not initialised before and app_id is missing, onFinish never runs and
            // neither listener hears back.
            FLTopOnInitManager.getInstance().initSDK(mContext, serverInfo, new FLTopOnInitManager.InitCallback() {
                @Override
                public void onFinish() {
                    startLoad(biddingListener);
                }
            });
        }
        return true;
    }

    private void startLoad(final ATBiddingListener biddingListener) {
        // Each callback null-checks its listener, since the plain flow passes a null bidding
        // listener.
        ydInterstitial = new YdInterstitial.Builder(mContext).setKey(slotId).setInterstitialListener(new AdViewInterstitialListener() {
                    @Override
                    public void onAdFailed(YdError error) {
                        LogcatUtil.d(TAG,"ydInterstitial onAdFailed:"+error.toString());
                        // onAdLoadError 表示广告加载失败，拉取广告失败和广告创建失败请使用此方法
                        // onAdLoadError indicates that the ad failed to load
                        if (mLoadListener != null) {
                            // The failure goes to both listeners as the error's string form, so a
                            // bidding load reports it twice.
                            mLoadListener.onAdLoadError("", error.toString());
                        }
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(error.toString()), null);
                        }
                    }

                    @Override
                    public void onAdReady() {
                        LogcatUtil.d(TAG,"ydInterstitial onAdReady");
                        if (biddingListener != null) {
                            // The bid id is a random UUID. It is the key later matched against
                            // the payload in loadCustomNetworkAd.
                            String bidId = UUID.randomUUID().toString();
                            // The whole YdInterstitial is cached, not a view, which is why
                            // loadCustomNetworkAd checks for this type.
                            FLTopOnInitManager.getInstance().putBidAdObject(bidId, ydInterstitial);
                            // The bid is the ECPM divided by 100: an ECPM of 1500 becomes 15.0
                            // RMB, and 0 is sent as 0.
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ydInterstitial.getECPM() == 0 ? 0 : ydInterstitial.getECPM() / 100.0, bidId, null, ATAdConst.CURRENCY.RMB), null);
                        }
                        // onAdCacheLoaded 表示广告缓存成功
                        // onAdCacheLoaded indicates that the ad is cached successfully.
                        if (mLoadListener != null) {
                            // In the bidding flow this fires right after the bid result above.
                            mLoadListener.onAdCacheLoaded();
                        }
                    }

                    @Override
                    public void onAdDisplay() {
                        LogcatUtil.d(TAG,"ydInterstitial onAdDisplay");
                        // Display, click and close events are dropped while mImpressListener is
                        // null.
                        if (mImpressListener != null) {
                            // onInterstitialAdShow 表示广告曝光，当广告真实曝光后才会触发此方法，请勿错误使用
                            // onInterstitialAdShow indicates that the ad has been exposed. This method will be triggered only
                            // when the ad is actually exposed. Do not use this method incorrectly
                            mImpressListener.onInterstitialAdShow();
                        }
                    }

                    @Override
                    public void onAdClick(String url) {
                        LogcatUtil.d(TAG,"ydInterstitial onAdClick");
                        if (mImpressListener != null) {
                            // onInterstitialAdClick 表示广告被点击，当广告真实点击后才会触发此方法，请勿错误使用
                            // onInterstitialAdClick indicates that the ad is clicked. This method will be triggered only when
                            // the ad is actually clicked. Do not use this method incorrectly.
                            mImpressListener.onInterstitialAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        LogcatUtil.d(TAG,"ydInterstitial onAdClosed");
                        if (mImpressListener != null) {
                            // onInterstitialAdClose 表示广告被关闭，当广告被用户关闭时会触发此方法
                            // onInterstitialAdClose indicates that the ad is closed. This method is triggered when the ad is closed by the user.
                            mImpressListener.onInterstitialAdClose();
                        }
                    }

                })
                .build();
        // The request starts only after build has assigned ydInterstitial, which onAdReady reads
        // to cache the object and report its price.
        ydInterstitial.requestInterstitial();
    }

    @Override
    public void show(Activity activity) {
        // Calling show before any load has assigned ydInterstitial does nothing.
        if (ydInterstitial != null) {
            ydInterstitial.show(activity);
        }
    }

    /**
     * Topn拉取程序化接口会触发此方法
     * mContext 注意避免内存泄漏
     * serverParam 为TopOn内置参数
     * localParam 为客户端本地传入的参数
     */
    @Override
    public void loadCustomNetworkAd(Context mContext, Map<String, Object> serverParam, Map<String, Object> localParam) {
        this.mContext = mContext;
        this.slotId = (String) serverParam.get("slot_id");
        if (TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "slot_id is empty!");
            }
            return;
        }

        // 基于竞价请求的参数逻辑
        if (serverParam.containsKey("payload")) {
            // popBidAdObject removes the entry, so a bid id can be redeemed once. A repeated or
            // unknown id yields null and the empty-cache error.
            String payload = (String) serverParam.get("payload");
            // An empty payload string falls through to the return below without calling
            // mLoadListener.
            if (!TextUtils.isEmpty(payload)) {
                Object bidObject = FLTopOnInitManager.getInstance().popBidAdObject(payload);
                if (bidObject instanceof YdInterstitial) {
                    // An instance this adapter already holds from its own bidding load is kept,
                    // and the cached one is not assigned.
                    if (ydInterstitial == null) {
                        ydInterstitial = (YdInterstitial) bidObject;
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
            return;
        }
        // Without a payload the interstitial is loaded fresh with no bidding listener, so only
        // mLoadListener hears the result.
        FLTopOnInitManager.getInstance().initSDK(mContext, serverParam, new FLTopOnInitManager.InitCallback() {
            @Override
            public void onFinish() {
                startLoad(null);
            }
        });
    }

    /**
     * 广告销毁，请注意释放资源
     */
    @Override
    public void destory() {
        // Nulling the field makes a repeated call do nothing and makes isAdReady return false.
        if (ydInterstitial != null) {
            ydInterstitial.destroy();
            ydInterstitial = null;
        }
    }

    /**
     * 广告源id
     */
    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    /**
     * 广告源SDK版本号
     */
    @Override
    public String getNetworkSDKVersion() {
        return FLTopOnInitManager.getInstance().getNetworkVersion();
    }

    /**
     * 广告源名称
     */
    @Override
    public String getNetworkName() {
        return FLTopOnInitManager.getInstance().getNetworkName();
    }

    /**
     * 判断广告是否有效
     *
     * @return 广告是否有效
     */
    @Override
    public boolean isAdReady() {
        // Returns false until a load has assigned ydInterstitial; after that, the SDK's own
        // isReady decides.
        if (ydInterstitial != null) {
            return ydInterstitial.isReady();
        }
        return false;
    }
}

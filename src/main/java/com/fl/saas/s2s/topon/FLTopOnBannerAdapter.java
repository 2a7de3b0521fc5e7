/*
 * Connects the YdBanner SDK to TopOn's custom banner slot through two flows. In the bidding flow,
 * startBiddingRequest initialises the SDK once through FLTopOnInitManager, then calls startLoad
 * with the bidding listener. When the banner arrives, its view is stored in the manager and a
 * price is bid. A later loadCustomNetworkAd that carries that bid id as payload takes the view
 * back out. In the plain flow, loadCustomNetworkAd has no payload and loads directly with no
 * bidding listener; slotId, mContext and bannerView are shared fields set by whichever entry point
 * runs.
 */
package com.fl.saas.s2s.topon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.fl.saas.base.interfaces.AdViewBannerListener;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdBanner;

import java.util.Map;
import java.util.UUID;

/**
 * 展示类广告使用继承 CustomBannerAdapter
 */
public class FLTopOnBannerAdapter extends CustomBannerAdapter {

    private static final String TAG = CommConstant.getClassTag("FL", FLTopOnBannerAdapter.class);
    //广告位ID
    private String slotId;

    /**
     * Held so destory can release it; startLoad assigns a new instance on each load, and
     * onReceived reads its ECPM when it reports the bid.
     */
    private YdBanner ydBanner;
    private Context mContext;
    /**
     * Set by onReceived or, in the payload flow, by the cached bid object. The payload flow keeps
     * an existing view rather than overwriting it.
     */
    private View bannerView;

    /**
     * 竞价逻辑，在请求竞价时，会触发此方法
     * mContext 注意避免内存泄漏
     * serverInfo 为服务端返回的三方广告位参数
     * localInfo 为客户端本地传入的参数
     */
    @Override
    public boolean startBiddingRequest(Context mContext, Map<String, Object> serverInfo, Map<String, Object> localInfo, final ATBiddingListener biddingListener) {
        // startLoad reads both fields later from the init callback, which may run synchronously
        // inside initSDK, so they must be assigned before initSDK is called.
        this.mContext = mContext;
        this.slotId = (String) serverInfo.get("slot_id");
        // 判断服务端返回参数
        if (TextUtils.isEmpty(slotId)) {
            // An empty slot_id fails both listeners at once and skips init, but the method still
            // returns true.
            String errorMsg = "slot_id is empty!";
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", errorMsg);
            }
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
            }
        } else {
            // If the manager is already initialised, onFinish runs right here. If it is not and
            // app_id is empty, onFinish never runs, so no load and no bid result follow.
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
        // Every callback below null-checks its listener, because the plain flow calls
        // startLoad(null).
        ydBanner = new YdBanner.Builder(mContext).setKey(slotId).setAutoSlideInterval(40)
                .setBannerListener(new AdViewBannerListener() {

                    @Override
                    public void onReceived(View view) {
                        LogcatUtil.d(TAG, "onReceived");
                        bannerView = view;
                        if (biddingListener != null) {
                            // The bid id is a random UUID. It is the key under which the view is
                            // cached in the init manager, and loadCustomNetworkAd looks it up by
                            // its payload value.
                            String bidId = UUID.randomUUID().toString();
                            FLTopOnInitManager.getInstance().putBidAdObject(bidId, bannerView);
                            // The price is the SDK ECPM divided by 100: an ECPM of 250 is bid as
                            // 2.5 RMB, and 0 stays 0.
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ydBanner.getECPM() == 0 ? 0 : ydBanner.getECPM() / 100.0, bidId, null, ATAdConst.CURRENCY.RMB), null);
                        }
                        if (mLoadListener != null) {
                            // This fires in both flows; in the bidding flow it follows the bid
                            // result sent just above.
                            mLoadListener.onAdCacheLoaded();
                        }
                    }

                    @Override
                    public void onAdExposure() {
                        LogcatUtil.d(TAG, "onAdExposure");
                        if (mImpressionEventListener != null) {
                            mImpressionEventListener.onBannerAdShow();
                        }
                    }

                    @Override
                    public void onAdClick(String url) {
                        LogcatUtil.d(TAG, "onAdClick");
                        if (mImpressionEventListener != null) {
                            mImpressionEventListener.onBannerAdClicked();
                        }
                    }

                    @Override
                    public void onClosed() {
                        LogcatUtil.d(TAG, "onClosed");
                        if (mImpressionEventListener != null) {
                            mImpressionEventListener.onBannerAdClose();
                        }
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        // The same error text goes to both listeners, so a bidding load reports
                        // the failure twice: once as a load error and once as a failed bid.
                        LogcatUtil.d(TAG, "error:" + error.toString());
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("", error.toString());
                        }
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(error.toString()), null);
                        }
                    }

                }).build();
        ydBanner.requestBanner();
    }

    /**
     * Returns null until a banner has been received or taken from the bid cache.
     */
    public View getBannerView() {
        return bannerView;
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
            String payload = (String) serverParam.get("payload");
            // An empty payload string falls through to the return below without calling
            // mLoadListener.
            if (!TextUtils.isEmpty(payload)) {
                Object bidObject = FLTopOnInitManager.getInstance().popBidAdObject(payload);
                // The instanceof check also rejects the null that comes back for an unknown or
                // already-used bid id.
                if (bidObject instanceof View) {
                    if (bannerView == null) {
                        bannerView = (View) bidObject;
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
        // Without a payload the banner is loaded fresh with no bidding listener, so only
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
        // Nulling the field makes a repeated destory call do nothing.
        if (ydBanner != null) {
            ydBanner.destroy();
            ydBanner = null;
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
}

/*
 * Turns one ad source's success and failure callbacks into counter and flag updates on the owning
 * AdViewManager, and calls selectAdShow when a bidding or waterfall phase is complete. onSuccess
 * and onFailed check the source kind in a fixed order: SDK bid, API bid, bottom, C2S bid. Any
 * other source goes to processAdResults, which keeps per-layer counts in the
 * WaterfallHierarchyController that adStatus holds for the source's adHierarchy. All the shared
 * state (the return flags, the counters, successAds and isWaterfallDone) lives on the manager.
 * Many adapters therefore update the same fields.
 */
package com.fl.saas.base.adapter;

import android.support.annotation.NonNull;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.interfaces.AdGetWinInfo;
import com.fl.saas.base.manager.WaterfallHierarchyController;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.base.widget.WinAdInfo;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

/**
 * Feeds one ad source's load callbacks into the owning AdViewManager according to the source's
 * bidding kind. Call setAdSource before any callback, because adSource is read without a
 * null check.
 */
public class AdViewAdapter {
    /**
     * The manager may be unset. onFailed then returns at once. onSuccess logs and then returns,
     * and the query methods below return false or null.
     */
    private AdViewManager adViewManager;
    private AdSource adSource;

    public void setAdViewManager(AdViewManager adViewManager) {
        this.adViewManager = adViewManager;
    }

    public void setAdSource(@NonNull AdSource adSource) {
        this.adSource = adSource;
    }

    public void onFailed(AdapterAPI adapterAPI, ErrorInfo errorInfo) {
        // If the manager already holds this error info, the callback stops before logging or
        // counting anything.
        if (adViewManager == null || adViewManager.isHasAdErrInfo(errorInfo)) return;
        LogcatUtil.d("YdSDK-Adapter", adSource + "广告加载失败:" + errorInfo.code+"___"+errorInfo.msg);
        if(adSource.isApiBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isApiBidAd");
        }
        if(adSource.isSDKBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isS2SBidAd");
        }
        if(adSource.isC2SBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isC2SBidAd");
        }
        // When this adapter is the manager's current adViewAdapter (matched by hashCode), the
        // error is wrapped in a YdError and sent to onAdFailed. All of the bidding and waterfall
        // accounting below is skipped.
        if (adViewManager.adViewAdapter != null && this.hashCode() == adViewManager.adViewAdapter.hashCode()) {
            YdError error = new YdError(errorInfo.code, errorInfo.errorType, errorInfo.msg);
            adViewManager.onAdFailed(error);
            return;
        }
        // The error is recorded on the manager before branching, whatever kind the source is.
        adViewManager.setErrInfo(errorInfo);
        // Only the first matching branch runs. A source that has several kind flags set is handled
        // as the earliest kind in this chain.
        if (adSource.isSDKBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "sdk bid失败");
            if (adViewManager != null && adViewManager.adSaasPlace != null) {
                // The sdkBidRetrun flag lets only the first SDK bid result, failure or success,
                // drop the queued SDK bid timeout and trigger selectAdShow.
                if (!adViewManager.sdkBidRetrun) {
                    adViewManager.removeMessages(AdViewManager.REQ_S2S_BID_TIME_OUT);
                    adViewManager.sdkBidRetrun = true;
                    adViewManager.selectAdShow();
                }
            }
        } else if (adSource.isApiBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "api bid失败");
            if (adViewManager != null && adViewManager.adSaasPlace != null) {
                // This works like the SDK bid branch, but no queued timeout message is removed
                // here. Only the apiBidRetrun flag stops a second selectAdShow.
                if (!adViewManager.apiBidRetrun) {
                    adViewManager.apiBidRetrun = true;
                    adViewManager.selectAdShow();
                }
            }
        } else if (adSource.isBottomAd) {
            // A bottom failure only increments the count. retrunBottomResult decides whether the
            // bottom phase is finished.
            adViewManager.bottomFailNum++;
            adViewManager.retrunBottomResult();
        } else if (adSource.isC2SBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "c2s bid失败");
            adViewManager.c2sBidFailNum++;
            adViewManager.setC2SFailAds(adSource, adapterAPI);
            LogcatUtil.d("YdSDK-Adapter", "c2s成功数量:" + adViewManager.c2sBidFinishNum + "///c2s失败数量:" + adViewManager.c2sBidFailNum);
            // The C2S phase ends when failures plus successes equal c2sSumNum. For example, with
            // c2sSumNum 3, one success and two failures give 3, so isC2SAdDone is set and
            // selectAdShow runs. Because the test uses ==, a later callback that pushes the sum
            // past the total does not trigger it again.
            if (adViewManager.c2sBidFailNum+ adViewManager.c2sBidFinishNum == adSource.c2sSumNum) {
                LogcatUtil.d("YdSDK-Adapter", "本次请失败，C2S请求全部完成");
                adViewManager.isC2SAdDone = true;
                adViewManager.selectAdShow();
            }
        } else {
            // Sources with no bidding or bottom flag are counted in their waterfall layer.
            processAdResults(adapterAPI, false);
        }
    }

    public void onSuccess(AdapterAPI adapterAPI) {
        LogcatUtil.d("YdSDK-Adapter", "广告加载成功:" + this.adSource);
        if(adSource.isApiBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isApiBidAd");
        }
        if(adSource.isSDKBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isS2SBidAd:");
        }
        if(adSource.isC2SBidAd){
            LogcatUtil.d("YdSDK-Adapter", "isC2SBidAd:");
        }
        if (adViewManager == null) return;
        // The response is recorded for every source kind before the branch.
        adViewManager.setResponseInfo(adSource);
        if (adSource.isSDKBidAd) {
            // The failure path sets the same flag. If a failure arrived first, a later SDK bid
            // success is neither stored nor used to select an ad.
            if (!adViewManager.sdkBidRetrun) {
                adViewManager.removeMessages(AdViewManager.REQ_S2S_BID_TIME_OUT);
                adViewManager.sdkBidRetrun = true;
                adViewManager.setSuccessAds(adSource, adapterAPI);
                adViewManager.selectAdShow();
            }
        } else if (adSource.isApiBidAd) {
            if (!adViewManager.apiBidRetrun) {
                adViewManager.apiBidRetrun = true;
                adViewManager.setSuccessAds(adSource, adapterAPI);
                adViewManager.selectAdShow();
            }
        } else if (adSource.isBottomAd) {
            adViewManager.bottomFinishNum++;
            adViewManager.setBottomSuccessAds(adSource, adapterAPI);
            adViewManager.retrunBottomResult();
        } else if (adSource.isC2SBidAd) {
            LogcatUtil.d("YdSDK-Adapter", "c2s bid return");
            // A C2S success is reported before the counters change, so the report is sent even if
            // this callback completes the phase.
            ReportHelper.getInstance().reportC2SBiddingAd(adSource);
            adViewManager.c2sBidFinishNum++;
            adViewManager.setC2SSuccessAds(adSource, adapterAPI);
            LogcatUtil.d("YdSDK-Adapter", "c2s成功数量:" + adViewManager.c2sBidFinishNum);
            LogcatUtil.d("YdSDK-Adapter", "c2s失败数量:" + adViewManager.c2sBidFailNum);
            LogcatUtil.d("YdSDK-Adapter", "adSource.c2sSumNum:" + adSource.c2sSumNum);
            if (adViewManager.c2sBidFailNum+ adViewManager.c2sBidFinishNum == adSource.c2sSumNum) {
                LogcatUtil.d("YdSDK-Adapter", "本次请成功，C2S请求全部完成");
                adViewManager.isC2SAdDone = true;
                adViewManager.selectAdShow();
            }
        } else {
            processAdResults(adapterAPI, true);
        }
    }

    /**
     * The lock is this adapter instance.
     */
    private synchronized void processAdResults(AdapterAPI adapterAPI, boolean isSuccess) {
        // If no controller is registered for the source's layer, the result is dropped without
        // being counted.
        WaterfallHierarchyController waterfallHierarchyController = adViewManager.adStatus.get(adSource.adHierarchy);
        if (waterfallHierarchyController == null) {
            LogcatUtil.d("YdSDK-Adapter", "未获取到对应的层级控制器");
            return;
        }
        if (isSuccess) {
            waterfallHierarchyController.finishNum++;
            waterfallHierarchyController.setSuccessAd(adSource, adapterAPI);
            // A successful ad is stored both in its layer's controller and in the manager's
            // successAds.
            adViewManager.successAds.put(adSource, adapterAPI);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层成功数量:" + waterfallHierarchyController.finishNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层,请求成功,失败数量:" + waterfallHierarchyController.failNum);
            // A success from a source marked isTop ends the waterfall immediately, without waiting
            // for the rest of its layer.
            if (adSource.isTop) {
                adViewManager.setSuccessAds(adSource, adapterAPI);
                adViewManager.isWaterfallDone = true;
                adViewManager.selectAdShow();
            } else if (waterfallHierarchyController.isDone() ) {
                // hierarchy 0 is the top layer
                if (waterfallHierarchyController.hierarchy == 0) {
                    LogcatUtil.d("YdSDK-Adapter", "请求成功，top层请求全部完成，有填充，选择单价高的展示");
                    adViewManager.successAds.putAll(waterfallHierarchyController.successAds);
                    adViewManager.isWaterfallDone = true;
                    adViewManager.selectAdShow();
                } else {
                    // When a lower layer finishes, the manager's cyclicQueryController receives
                    // that layer's number. The next layer is then requested at most once per
                    // controller, because of the reqNext flag, and only while the waterfall is not
                    // done.
                    adViewManager.cyclicQueryController(waterfallHierarchyController.hierarchy);
                    if (!waterfallHierarchyController.isReqNext() && !adViewManager.isWaterfallDone) {
                        waterfallHierarchyController.setReqNext(true);
                        adViewManager.nextRequestSdkAd();
                    }
                }
            }
        } else {
            waterfallHierarchyController.failNum++;
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层失败回调,失败数量:" + waterfallHierarchyController.failNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层失败回调,成功数量:" + waterfallHierarchyController.finishNum);
            LogcatUtil.d("YdSDK-Adapter", "Waterfall第" + adSource.adHierarchy + "层需要请求个数:" + waterfallHierarchyController.adNum);
            if (waterfallHierarchyController.isDone() ) {
                // When the top layer finishes on a failure, an ad is selected only if at least one
                // top source filled. Otherwise the code moves on the same way it does for a lower
                // layer.
                if (waterfallHierarchyController.hierarchy == 0 && waterfallHierarchyController.finishNum>0) {
                    LogcatUtil.d("YdSDK-Adapter", "请求成功，top层请求全部完成，有填充，选择单价高的展示");
                    adViewManager.successAds.putAll(waterfallHierarchyController.successAds);
                    adViewManager.isWaterfallDone = true;
                    adViewManager.selectAdShow();
                } else {
                    adViewManager.cyclicQueryController(waterfallHierarchyController.hierarchy);
                    if (!waterfallHierarchyController.isReqNext() && !adViewManager.isWaterfallDone) {
                        waterfallHierarchyController.setReqNext(true);
                        adViewManager.nextRequestSdkAd();
                    }
                }
            }
        }
    }

    /**
     * Records on the manager that a request for this adapter's source was sent. Nothing happens
     * when no manager is set.
     */
    public void sendRequestMsg() {
        if (adViewManager != null) {
            adViewManager.setRequestInfo(adSource);
        }
    }

    /**
     * Returns false when no manager is set. Otherwise it returns the manager's answer.
     */
    public boolean changeReRequestCount() {
        return adViewManager != null && adViewManager.changeReRequestCount();
    }

    public boolean isReRequest() {
        return adViewManager != null && adViewManager.isReRequest();
    }

    public WinAdInfo getWinInfo() {
        // Returns null when no manager is set or when the manager's valid adapter does not
        // implement AdGetWinInfo.
        if (adViewManager != null && adViewManager.getValidAdapter() instanceof AdGetWinInfo) {
            return ((AdGetWinInfo) adViewManager.getValidAdapter()).getWinAdInfo();
        }
        return null;
    }
}

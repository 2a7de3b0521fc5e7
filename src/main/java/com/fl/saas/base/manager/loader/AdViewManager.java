/*
 * Runs one ad placement request from configuration to a single shown ad. requestSdkAd may first
 * show or collect a cached ad, then starts an API bid, client-side (C2S) bids, bottom ads and a
 * layered waterfall; each request goes out through the adapter generator's requestAd, and the
 * public setters record the results. A main-looper Handler turns per-layer, interval, bid, bottom
 * and overall deadlines into messages that mark a path finished and re-run selectAdShow.
 * selectAdShow waits until every started path is finished, then commits once; callBackLoadAd shows
 * the winner, sends win and loss notices, pushes leftover successes to the ad cache and reports
 * SDK bidding. The flags and maps are shared by all these paths: resetData clears them for a
 * re-request, and destroy releases adapters and stops the handler.
 */
package com.fl.saas.base.manager.loader;

import android.arch.core.util.Function;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.bidding.BiddingResult;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.cache.PreloadHelper;
import com.fl.saas.base.interfaces.AdChangeCacheData;
import com.fl.saas.base.interfaces.MixNativeCycleDataListener;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.base.manager.WaterfallHierarchyController;
import com.fl.saas.base.manager.api.AdapterGenerator;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.RandomUtils;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timer work runs on the main looper, while the result setters and the selection and layer methods
 * are synchronized. The result maps are ConcurrentHashMaps, so selection can iterate them while
 * other results are still arriving.
 */
public class AdViewManager {

    /**
     * 单层超时msg
     */
    private static final int REQ_TIME_OUT = 0;
    /**
     * 整体超时msg
     */
    private static final int REQ_ALL_TIME_OUT = 1;
    /**
     * 兜底广告超时msg
     */
    private static final int REQ_BOTTOM_TIME_OUT = 2;
    /**
     * C2S竞价广告超时msg
     */
    private static final int REQ_C2S_BID_TIME_OUT = 3;
    /**
     * 瀑布流直接填充
     */
    private static final int REQ_QUICK_DONE = 4;
    /**
     * 下一层开始请求
     */
    private static final int REQ_NEXT = 5;
    /**
     * S2S竞价超时msg
     */
    public static final int REQ_S2S_BID_TIME_OUT = 6;
    /**
     * A2S竞价超时msg
     */
    public static final int REQ_A2S_BID_TIME_OUT = 7;
    /**
     * 定时上报msg
     */
    public static final int REPORT_MSG_COUNT_DOWN = 8;

    //做标签使用，app自己定义，每个视图请求最好保持不一样
    public String key;
    /**
     * The adapter chosen for display. selectAdShow, showBottomAd and the cache path in
     * requestSdkAd set it before calling callBackLoadAd. callBackLoadAd may then replace it with a
     * priority-strategy entry, or with the cached adapter in cache mode.
     */
    public AdapterAPI adViewAdapter;

    /**
     * The only outlet to the rest of the SDK. It sends each source request, takes failure and fill
     * callbacks, and pops and pushes cached adapters.
     */
    private final AdapterGenerator mAdapterGenerator;

    /**
     * The placement that later waterfall layers are drawn from. getRation stores the placement it
     * just drained here, and the per-layer timeouts, request intervals and bottom sources of later
     * layers are read from it.
     */
    public AdPlace adSaasPlace;
    /**
     * 瀑布流是否填充完成
     */
    public boolean isWaterfallDone = false;
    /**
     * 当前请求的层次数
     */
    public int nowNum = 0;
    /**
     * 总层次数
     *
     */
    public int sumHierarchyNum;
    /**
     * 所有回调成功的广告
     */
    public Map<AdSource, AdapterAPI> successAds = new ConcurrentHashMap<>();
    /**
     * 所有成功的广告数据
     */
    public Map<AdSource, AdapterAPI> allSuccessAds = new ConcurrentHashMap<>();
    /**
     * 兜底广告成功的广告集合
     */
    public Map<AdSource, AdapterAPI> bottomSuccessAds = new ConcurrentHashMap<>();
    /**
     * C2S竞价成功的广告集合
     */
    public Map<AdSource, AdapterAPI> c2sSuccessAds = new ConcurrentHashMap<>();
    /**
     * C2S竞价失败的广告集合
     */
    public Map<AdSource, AdapterAPI> c2sFailAds = new ConcurrentHashMap<>();
    /**
     * 瀑布流各层数状态
     */
    public Map<Integer, WaterfallHierarchyController> adStatus = new ConcurrentHashMap<>();
    /**
     * C2S竞价结果
     */
    public List<AdSource> c2sResultAds = new ArrayList<>();
    /**
     * C2S竞价二价
     */
    private int c2sSecondPrice = 0;
    /**
     * The running second price and the advertiser id tied to it, handed to bidders as the second
     * price in every win or loss notice. init leaves them alone, and resetData clears only the
     * price.
     */
    private int c2sSecondAdvId = 0;

    /**
     * Buffered report data, appended by the synchronized setters below and sent and emptied by
     * mergeReportMsg.
     */
    private final List<ErrorInfo> errInfos = new ArrayList<>();
    private final List<AdSource> listResponseInfo = new ArrayList<>();
    private final List<AdSource> listRequestInfo = new ArrayList<>();
    /**
     * The placement passed to requestSdkAd. Its ad_sources list is filtered in place by the cache
     * and top-bid price checks, and getRation drains it layer by layer.
     */
    protected AdPlace originalAdPlace;
    /**
     * True when request_logic is 0. The waterfall then starts at once. Otherwise it is held back
     * until every bid finishes, and checkWaterFallData starts it with only the sources priced
     * above the best bid.
     */
    private boolean oldStrategy = true;
    /**
     * Set by startRequestWaterFall so that checkWaterFallData, which selectAdShow calls on every
     * wait for the waterfall, never starts the waterfall twice.
     */
    private boolean haveStartWaterFall = false;

    /**
     * Set when selectAdShow commits to a result. Any later selection attempt returns at once, and
     * late per-layer timeouts are ignored.
     */
    public boolean isCallback = false;
    /**
     * 是否最后一层广告
     */
    private boolean isLastHierarchy = false;
    /**
     * 兜底广告
     */
    public int bottomFailNum;
    /**
     * Bottom-source result counts. retrunBottomResult compares their sum with the number of bottom
     * sources to decide that the bottom window has closed.
     */
    public int bottomFinishNum;
    /**
     * True once the bottom window is over, whether by timeout or by every bottom source having
     * answered. disposeBottomAd then fails at once instead of waiting.
     */
    public boolean isBottomAdDone = false;
    /**
     * 只有兜底广告宣布广告
     */
    public boolean isShowBottomAd = false;
    /**
     * Guards showBottomAd so a bottom ad is chosen and reported at most once per request.
     */
    public boolean isBottomAdCallback = false;
    /**
     * C2S竞价
     */
    public boolean has_c2s_bid = false;
    /**
     * C2S竞价返回结果
     */
    public boolean isC2SAdDone = false;
    /**
     * C2S result counters, cleared by resetData and not read anywhere in this class.
     */
    public int c2sBidFailNum;
    public int c2sBidFinishNum;
    /**
     * S2S-SDK竞价标记
     */
    public boolean has_api_bid = false;
    /**
     * For each bid kind, the "has" flag means a bid was started and the "Retrun" flag means its
     * result or timeout arrived. selectAdShow waits while a kind is started but not yet back.
     */
    public boolean apiBidRetrun = false;
    public boolean has_sdk_bid = false;
    public boolean sdkBidRetrun = false;
    /**
     * Set in requestSdkAd when the placement is bidding with no API bid and no C2S sources. A
     * failed SDK bid then turns into bottom-ad display or a load failure.
     */
    public boolean isOnlySdkBid = false;
    /**
     * 兜底广告
     */
    public boolean has_bottom_ad = false;
    /**
     * 当前价格门槛
     */
    private int currentPriceFloor;
    /**
     * 是否设置瀑布流第一位
     */
    private boolean isSetTop = false;
    /**
     * 是否是缓存模式展现
     */
    private boolean isCacheMode = false;
    /**
     * 停止瀑布流请求,也就是停留到达的层级
     */
    private int waterfallFlowStop = -1;
    /**
     * 是否是预加载模式
     */
    public boolean isPreloadMode = false;
    /**
     * Told once a preload run ends: on the overall timeout, on no fill, or after a selection.
     */
    private PreloadDoneCallback preloadDoneCallback;
    /**
     * 是否选择了兜底广告
     */
    private boolean isSelectBottomAdapter = false;
    /**
     * 重新请求次数
     */
    private int needReRequestCount = 0;
    /**
     * 是否需要刷新加载总次数
     */
    private boolean refreshRequestCount = true;
    /**
     * 请求广告的时间
     */
    public long reqTime;
    /**
     * 是否进入重新请求的流程
     */
    private boolean isReRequest = false;
    /**
     * 广告位的类型
     */
    private final int adType;
    /**
     * 是否需要申请预加载广告位
     */
    private boolean isNeedRequestPreloadAdPlace = false;
    /**
     * 是否加载过预加载广告位
     */
    private boolean hasLoadCacheAd = false;
    /**
     * 缓存广告的价格
     */
    private int cachePrice = 0;
    /**
     * 缓存模式展示的广告
     */
    private AdapterAPI cacheModeAdapter;
    /**
     * Delivers every timeout and interval on the main thread. destroy sets it to null, so every
     * scheduling site checks for null and becomes a no-op afterwards.
     */
    Handler timeHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The C2S window has closed. C2S is marked finished whatever results arrived, so
            // selection can go ahead with the C2S successes held so far.
            if (REQ_C2S_BID_TIME_OUT == msg.what) {
                LogcatUtil.d("YdSDK-Manager","C2S竞价广告时间结束");
                isC2SAdDone = true;
                selectAdShow();
            }
            if (REQ_S2S_BID_TIME_OUT == msg.what) {
                LogcatUtil.d("YdSDK-Adapter","sdkBidTimeHandler");
                // Acts only if the SDK bid has not already come back, so a late timeout does not
                // run selection a second time.
                if (!sdkBidRetrun) {
                    sdkBidRetrun = true;
                    selectAdShow();
                }
            }
            if (REQ_A2S_BID_TIME_OUT == msg.what) {
                LogcatUtil.d("YdSDK-Adapter","apiBidTimeHandler");
                // Also needs has_api_bid, because the same message id can be scheduled from
                // outside through sendMessageDelayed.
                if (has_api_bid && !apiBidRetrun) {
                    apiBidRetrun = true;
                    selectAdShow();
                }
            }

            if (REQ_BOTTOM_TIME_OUT == msg.what) {
                // Marks the bottom window as closed. If the waterfall and the bids have already
                // fallen back to bottom ads, disposeBottomAd settles the result now; otherwise the
                // flag only makes a later disposeBottomAd fail fast.
                LogcatUtil.d("YdSDK-Manager","兜底广告时间结束:" + isShowBottomAd);
                isBottomAdDone = true;
                if (isShowBottomAd) {
                    disposeBottomAd();
                }
            }

            if (REQ_NEXT == msg.what) {
                // Layer arg1 has reached its request interval without all of its sources
                // answering. The next layer starts only if that layer has not already triggered it
                // and the waterfall is not finished. The controller always exists here, because
                // the message is scheduled only after adStatus gets the layer.
                if (!adStatus.get(msg.arg1).isReqNext() && !isWaterfallDone) {
                    LogcatUtil.d("YdSDK-Manager",msg.arg1 + "层到达请求间隔时间,未完全全部回调。");
                    adStatus.get(msg.arg1).setReqNext(true);
                    nextRequestSdkAd();
                }
            }
            if (msg.what == REQ_TIME_OUT) {
                LogcatUtil.d("YdSDK-Manager","单层超时统计,超时层为:" + msg.arg1);
                // Per-layer timeout. The layer is marked timed out. If it is the last layer and
                // holds no ad, the waterfall ends: with 3 layers, an empty layer 2 leads to
                // waterfallFlowDone. Any other layer triggers a poll of the layers through
                // cyclicQueryController.
                if (!isCallback) {
                    LogcatUtil.d("YdSDK-Manager",msg.arg1 + "层超时，判断广告选择逻辑");
                    if (adStatus.get(msg.arg1) != null) {
                        adStatus.get(msg.arg1).setTimeOut(true);
                        if (!adStatus.get(msg.arg1).isHasAd() && msg.arg1 == sumHierarchyNum - 1) {
                            waterfallFlowDone();
                        } else {
                            cyclicQueryController(msg.arg1);
                        }
                    }
                } else {
                    LogcatUtil.d("YdSDK-Manager",msg.arg1 + "层超时，已经给过回调不再处理");
                }
            }
            if (REQ_QUICK_DONE == msg.what) {
                // Ends the waterfall at once: it selects among the successes so far, or runs the
                // no-fill path when there are none.
                if (successAds != null && successAds.size() > 0) {
                    isWaterfallDone = true;
                    selectAdShow();
                } else {
                    waterfallFlowDone();
                }
            }

            if (REQ_ALL_TIME_OUT == msg.what) {
                // Overall deadline. With any success in hand, every wait flag is forced to
                // finished so selectAdShow commits now. With none, the load fails with code 20408
                // and the one-time preload is triggered.
                if (isPreloadMode && preloadDoneCallback != null) {
                    preloadDoneCallback.preloadDone();
                }
                if (successAds != null && successAds.size() > 0) {
                    LogcatUtil.d("YdSDK-Manager","request time out,AD fill");
                    isWaterfallDone = true;
                    isC2SAdDone = true;
                    sdkBidRetrun = true;
                    apiBidRetrun = true;
                    selectAdShow();
                } else {
                    mAdapterGenerator.onLoadFailed(new YdError(20408, "request time out"));
                    requestPreloadAdOnce();
                    LogcatUtil.d("YdSDK-Manager","request time out");
                }
            }
            if (REPORT_MSG_COUNT_DOWN == msg.what) {
                // Periodic flush, scheduled once 30 seconds after each requestSdkAd, so buffered
                // reports go out even if the request never finishes.
                mergeReportMsg();
            }
        }
    };


    public AdViewManager(AdapterGenerator adapterGenerator, int adType) {
        // adType picks the global and public cache pools this manager reads from and writes to.
        mAdapterGenerator = adapterGenerator;
        this.adType = adType;
    }

    private void init() {
        // Light per-request reset run by requestSdkAd. Unlike resetData, it keeps the bid flags,
        // the timers, the second price, the layer controllers and the report buffers.
        nowNum = 0;
        isSetTop = false;
        isWaterfallDone = false;
        isCallback = false;
        successAds.clear();
        allSuccessAds.clear();
        bottomSuccessAds.clear();
        c2sFailAds.clear();
        c2sSuccessAds.clear();
    }

    /**
     * api竞价
     *
     * @param adSaasPlace
     */
    private void reqAPIBid(AdPlace adSaasPlace) {
        // Runs only when the placement asks for an API bid. It builds a synthetic source that
        // copies the request ids and the key as tagid, sends it as a normal request and starts the
        // A2S timeout from api_timeout. It also makes this placement the one later layers read
        // from.
        this.has_api_bid = adSaasPlace.has_api_bid;
        if (this.has_api_bid) {
            this.adSaasPlace = adSaasPlace;

            AdSource adSourceApiBid = new AdSource();
            adSourceApiBid.tagid = this.key;
            adSourceApiBid.isApiBidAd = true;
            adSourceApiBid.group_id = adSaasPlace.group_id;
            adSourceApiBid.test_id = adSaasPlace.test_id;
            adSourceApiBid.place_id = adSaasPlace.place_id;
            adSourceApiBid.req_id = adSaasPlace.req_id;
            adSourceApiBid.track_id = adSaasPlace.track_id;
            requestAdBySource(adSourceApiBid);

            if (timeHandle != null) {
                timeHandle.sendEmptyMessageDelayed(REQ_A2S_BID_TIME_OUT, this.adSaasPlace.api_timeout);
            }
        }
    }

    /**
     * 兜底广告
     *
     * @param bottomAdSources
     */
    private void requestBottomAd(List<AdSource> bottomAdSources) {
        // Every bottom source is requested at once and carries the full count in sumNum. The
        // shared REQ_BOTTOM_TIME_OUT uses adSaasPlace.timeout, so adSaasPlace must be set before
        // this is called.
        LogcatUtil.d("YdSDK-Manager","requestBottomAd");
        for (AdSource adSource : bottomAdSources) {
            adSource.isBottomAd = true;
            adSource.sumNum = bottomAdSources.size();
            requestAdBySource(adSource);
        }
        if (timeHandle != null) {
            timeHandle.sendEmptyMessageDelayed(REQ_BOTTOM_TIME_OUT, adSaasPlace.timeout);
        }
    }

    private void checkWaterFallData() {
        // Called on every selectAdShow that is still waiting for the waterfall. It only acts for
        // the deferred strategy and only before the waterfall has started.
        if (oldStrategy || haveStartWaterFall) {
            return;
        }
        if (originalAdPlace == null) {
            // No placement means no waterfall to run, so selection goes ahead with the bid results
            // alone.
            isWaterfallDone = true;
            selectAdShow();
            return;
        }
        // Finds the best price among C2S and waterfall successes; -1 means none yet.
        int topPrice = -1;
        if (c2sSuccessAds != null && !c2sSuccessAds.isEmpty()) {
            for (AdSource source : c2sSuccessAds.keySet()) {
                if (topPrice == -1 || source.getAdvPrice() > topPrice) {
                    topPrice = source.getAdvPrice();
                }
            }
        }
        if (successAds != null && !successAds.isEmpty()) {
            for (AdSource source : successAds.keySet()) {
                if (topPrice == -1 || source.getAdvPrice() > topPrice) {
                    topPrice = source.getAdvPrice();
                }
            }
        }
        // Keeps only the sources priced strictly above the best bid, since a layer cannot beat it
        // otherwise. With a top bid of 500, sources at 800, 500 and 300 leave only 800. With no
        // bids, topPrice stays -1 and the list is kept whole.
        if (topPrice > 0 && originalAdPlace.ad_sources != null && !originalAdPlace.ad_sources.isEmpty()) {
            List<AdSource> adSources = new ArrayList<>();
            for (AdSource source : originalAdPlace.ad_sources) {
                if (source.getAdvPrice() > topPrice) {
                    adSources.add(source);
                }
            }
            originalAdPlace.ad_sources = adSources;
        }
        // No source can beat the bids, so the waterfall counts as finished and selection runs at
        // once.
        if (originalAdPlace.ad_sources == null || originalAdPlace.ad_sources.isEmpty()) {
            isWaterfallDone = true;
            selectAdShow();
            return;
        }
        // Starts layer 0 along with its per-layer timeout and request-interval timers, the same as
        // the immediate strategy.
        startRequestWaterFall();
        if (timeHandle != null) {
            Message msgOut = new Message();
            msgOut.what = REQ_TIME_OUT;
            msgOut.arg1 = nowNum;
            timeHandle.sendMessageDelayed(msgOut, originalAdPlace.timeout);
            Message msgNext = new Message();
            msgNext.what = REQ_NEXT;
            msgNext.arg1 = nowNum;
            timeHandle.sendMessageDelayed(msgNext, originalAdPlace.requestInterval);
        }
    }

    /**
     * 开始瀑布流
     */
    private void startRequestWaterFall() {
        // Without a placement the waterfall is marked finished and nothing is requested.
        if (originalAdPlace == null) {
            isWaterfallDone = true;
            return;
        }
        haveStartWaterFall = true;
        // getRation sets isLastHierarchy when the whole list fits into this first layer; the
        // bottom-source check below depends on that.
        List<AdSource> layerSources = getRation(originalAdPlace);
        // Each layer gets its own controller, keyed by layer number. The REQ_NEXT and REQ_TIME_OUT
        // handlers and cyclicQueryController look it up.
        WaterfallHierarchyController adStatusController = new WaterfallHierarchyController();
        adStatusController.hierarchy = nowNum;
        adStatusController.adNum = layerSources.size();
        adStatus.put(nowNum, adStatusController);
        for (AdSource adSource : layerSources) {
            adSource.adHierarchy = nowNum;
            requestAdBySource(adSource);
        }
        // Bottom ads are requested only together with the last layer. getRation has just set
        // adSaasPlace to originalAdPlace, so both names refer to the same bottom list.
        if (isLastHierarchy && adSaasPlace != null && adSaasPlace.bottom_ad_sources != null && !adSaasPlace.bottom_ad_sources.isEmpty()) {
            has_bottom_ad = true;
            requestBottomAd(originalAdPlace.bottom_ad_sources);
        }
    }

    /**
     * 请求单个广告源
     */
    private void requestAdBySource(AdSource adSource) {
        // The single point where a source request leaves this class.
        mAdapterGenerator.requestAd(adSource);
    }

    /**
     * 瀑布流请求完成
     */
    private void waterfallFlowDone() {
        // Runs when the waterfall ends without a usable ad. If no bid of any kind is pending, it
        // goes to bottom ads or to a failure; otherwise it only marks the waterfall finished, and
        // selectAdShow keeps waiting for the bids.
        if (!has_api_bid && !has_sdk_bid && !has_c2s_bid) {
            if (has_bottom_ad) {
                isShowBottomAd = true;
                disposeBottomAd();
            } else {
                LogcatUtil.d("YdSDK-Manager","ad no fill");
                // No fill. Pending layer and overall timers are dropped so they cannot fire a
                // second failure, the preload callback is told, the load fails with code 20401,
                // and the reports are flushed.
                if (timeHandle != null) {
                    timeHandle.removeMessages(REQ_TIME_OUT);
                    timeHandle.removeMessages(REQ_ALL_TIME_OUT);
                }
                if (isPreloadMode && preloadDoneCallback != null) {
                    preloadDoneCallback.preloadDone();
                }
                mAdapterGenerator.onLoadFailed(new YdError(20401, "ad no fill"));
                requestPreloadAdOnce();
                mergeReportMsg();
            }
        } else {
            isWaterfallDone = true;
            selectAdShow();
        }
    }

    private void mergeReportMsg() {
        // Sends the buffered error, response and request reports and empties each buffer, so a
        // later flush sends only new entries. The fill-fail report needs the placement and
        // measures cost from reqTime on the boot clock.
        LogcatUtil.d("YdSDK-Manager","mergeReportMessagelistResponseInfo:" + listResponseInfo.size() + "listRequestInfo:" + listRequestInfo.size());
        if (originalAdPlace != null) {
            long costTime = DeviceUtil.getBootTime() - reqTime;
            ReportHelper.getInstance().reportFillFail(
                    originalAdPlace.req_id,
                    originalAdPlace.place_id, originalAdPlace.group_id,
                    originalAdPlace.test_id, errInfos, originalAdPlace.track_id, costTime);
            errInfos.clear();
        }

        ReportHelper.getInstance().reportResponseList(listResponseInfo);
        listResponseInfo.clear();

        ReportHelper.getInstance().reportRequestList(listRequestInfo);
        listRequestInfo.clear();
    }

    /**
     * 兜底广告竞价逻辑
     */
    private void disposeBottomAd() {
        // Triggers the one-time preload first. If the bottom window is closed and holds nothing,
        // the load fails. If it is still open and holds nothing, the method returns, and the
        // bottom timeout or retrunBottomResult calls it again. Any bottom success is shown.
        requestPreloadAdOnce();
        if (isBottomAdDone) {
            if (bottomSuccessAds.size() <= 0) {
                mAdapterGenerator.onLoadFailed(new YdError(20401, "bottom ad list is null"));
                return;
            }
        } else if (bottomSuccessAds.size() <= 0) {
            return;
        }
        showBottomAd();
    }

    private void showBottomAd() {
        // Runs once. A second call would report a second fill.
        if (isBottomAdCallback) {
            LogcatUtil.d("YdSDK-Manager","showBottomAd 2");
            return;
        }
        isBottomAdCallback = true;
        // Picks the highest bidfloor among bottom successes, the same way selectAdShow picks among
        // waterfall successes. Sources with equal floors are collected together, and API-bid
        // sources go to the front.
        int topPrice = -1;
        // The bottom and overall timers are dropped before the result is given, so neither can
        // fire a failure afterwards.
        if (timeHandle != null) {
            timeHandle.removeMessages(REQ_BOTTOM_TIME_OUT);
            timeHandle.removeMessages(REQ_ALL_TIME_OUT);
        }
        List<AdSource> sdkTopList = new ArrayList<>();
        for (AdSource source : bottomSuccessAds.keySet()) {
            if (topPrice == -1) {
                topPrice = source.bidfloor;
                sdkTopList.add(source);
            } else {
                if (topPrice == source.bidfloor) {
                    if (source.isApiBidAd) {
                        sdkTopList.add(0, source);
                    } else {
                        sdkTopList.add(source);
                    }
                } else {
                    if (source.bidfloor > topPrice) {
                        sdkTopList.clear();
                        sdkTopList.add(source);
                        topPrice = source.bidfloor;
                    }
                }
            }
        }
        LogcatUtil.d("YdSDK-Manager","Bottom Ads广告数量:" + sdkTopList.size());
        if (sdkTopList.size() == 1) {
            adViewAdapter = bottomSuccessAds.get(sdkTopList.get(0));
            callBackLoadAd(sdkTopList.get(0));
        } else if (sdkTopList.size() > 1) {
            // Among tied sources, the lowest sequence wins. Ties on sequence go to the earliest in
            // the list, which is an API-bid source if there is one. With floors 300 (sequence 2),
            // 300 (sequence 1) and 200, the 300 with sequence 1 is shown. Only sequences below
            // 10000 can be chosen.
            AdSource nextAdSource = null;
            int nextAdSequence = 10000;
            for (AdSource source : sdkTopList) {
                if (nextAdSequence > source.sequence) {
                    nextAdSequence = source.sequence;
                    nextAdSource = source;
                }
            }
            if (nextAdSource != null) {
                adViewAdapter = bottomSuccessAds.get(nextAdSource);
                callBackLoadAd(nextAdSource);
            } else {
                mAdapterGenerator.onLoadFailed(new YdError(20401, "No available ads found in bottom ad"));
            }
        } else {
            mAdapterGenerator.onLoadFailed(new YdError(20401, "bottom ad list is null"));
        }
    }

    /**
     * 填充回调SDK
     */
    private void callBackLoadAd(AdSource adSource) {
        // Shows the chosen source and settles the auction. It applies any priority strategy, shows
        // the ad on the UI thread, counts the impression and adjusts the second price. It then
        // stores leftover successes in the cache, sends win and loss notices to API, C2S and
        // cache-popped bidders, and reports the fill and the SDK bid.
        LogcatUtil.d("YdSDK-Manager","填充回调执行:" + adSource.adv_id);
        // Once a failure has been reported, a fresh fill is dropped. Cache mode still goes on,
        // because its ad is already showing and only the cache and notices remain to be done.
        if (mAdapterGenerator.isFailedCallBack() && !isCacheMode) {
            LogcatUtil.d("YdSDK-Manager","已经执行过失败回调,不进行填充");
            return;
        }
        // In cache mode the ad shown from the cache stays this request's ad; the fresh winner
        // only goes to the cache.
        if (isCacheMode) {
            adViewAdapter = cacheModeAdapter;
        }
        AdSource cycleAdSource = null;
        // Display work happens only on a normal request. Cache mode has already shown its ad in
        // requestSdkAd, and preload mode only fills the cache.
        if (!isCacheMode && !isPreloadMode) {
            AdSource priorityStrategySource = adSource;
            // If the winner has no priority strategy, the first success that has one takes over as
            // both the shown adapter and the source used for notices.
            if (adSource.getPriorityStrategy() != null) {
                priorityStrategySource = adSource;
            } else {
                for (Map.Entry<AdSource, AdapterAPI> entry : successAds.entrySet()) {
                    if (entry.getKey().getPriorityStrategy() != null) {
                        priorityStrategySource = entry.getKey();
                        adViewAdapter = entry.getValue();
                        break;
                    }
                }
            }
            LogcatUtil.d("YdSDK-Manager","Ad show:" + (adViewAdapter == null ? "null" : adViewAdapter.getAdSource()));
            // The strategy is applied to the chosen source's price and the result stored as the
            // strategy source's price.
            if (priorityStrategySource.getPriorityStrategy() != null) {
                priorityStrategySource.price = priorityStrategySource.getPriorityStrategy().apply(adSource.getPrice());
            }
            // Stamps the shown source with the current placement and track ids before it is shown.
            if (adViewAdapter != null && originalAdPlace != null) {
                updateCacheMessage(adViewAdapter, originalAdPlace.track_id);
            }
            saveShownAdSource();
            setDataToAdSource(adViewAdapter);
            // The cycle source is found before display so that the shown native adapter already
            // holds it when showAd runs.
            cycleAdSource = checkCycleAd();
            // showAd is posted to the UI thread because this method can run from synchronized
            // callers off the main looper. The Optional skips a null adapter.
            DeviceUtil.postUI(() -> {
                Optional.ofNullable(adViewAdapter).ifPresent(AdapterAPI::showAd);
            });
            updateImpressFreq();
            // From here on, notices and caching refer to the strategy source, if one took over.
            adSource = priorityStrategySource;
        }

        double advWinPrice = 0;
        // Random factor from 86 to 95, used as a percentage of the gap between the winner's price
        // and the current second price.
        int random = new Random().nextInt(10) + 86;
        // Loss prices are scaled by floatingRatio when it is above 1; otherwise the factor is 1.
        double multiple = originalAdPlace.floatingRatio > 1 ? originalAdPlace.floatingRatio : 1;

        // The second price moves toward the winner's price only when the gap is over 100. For a
        // price of 1000, a second price of 400 and a factor of 90, the gap is 600 and the new
        // second price is 400 + 540 = 940. The bidfloor is used when there is no positive price.
        if (adSource.price > 0 && adSource.price > c2sSecondPrice) {
            int priceGap = adSource.price - c2sSecondPrice;
            if (priceGap > 100) {
                c2sSecondPrice = c2sSecondPrice + (priceGap * random / 100);
                c2sSecondAdvId = adSource.adv_id;
            }
        } else if (adSource.bidfloor > 0 && adSource.bidfloor > c2sSecondPrice) {
            int priceGap = adSource.bidfloor - c2sSecondPrice;
            if (priceGap > 100) {
                c2sSecondPrice = c2sSecondPrice + (priceGap * random / 100);
                c2sSecondAdvId = adSource.adv_id;
            }
        }
        if (!isPreloadMode) {
            // A normal request caches everything except the shown and cycle sources. Cache mode
            // and preload mode pass nulls, so the fresh winner goes into the cache as well.
            if (originalAdPlace.isOpenCache) {
                if (!isCacheMode) {
                    setCacheAd(adSource, cycleAdSource);
                } else {
                    setCacheAd(null, null);
                }
            }
        } else {
            setCacheAd(null, null);
        }
        // API bid notices. A source is matched as the winner by hashCode. The winner hears of its
        // win only when bid_notice_type is not 1. The cycle source shown beside it hears of a win
        // at its bidfloor, with its bidfloor minus RandomUtils.getRandomInt(20) as the second
        // price, floored at 0 with adv id 0. Every other source is told it lost at the winner's
        // bidfloor times the ratio factor.
        if (has_api_bid) {
            for (AdSource source : successAds.keySet()) {
                if (source.isCacheAd) {
                    continue;
                }
                if (source.isApiBidAd) {
                    if (successAds.get(source) instanceof BiddingResult) {
                        BiddingResult bidder = (BiddingResult) successAds.get(source);
                        if (adSource.hashCode() == source.hashCode()) {
                            if (bidResultSelfReturn()) {
                                bidder.biddingResult(true, adSource.bidfloor, c2sSecondPrice, c2sSecondAdvId);
                            }
                        } else {
                            if (source == cycleAdSource) {
                                int price = cycleAdSource.bidfloor - RandomUtils.getRandomInt(20);
                                int secondAdvId = c2sSecondAdvId;
                                if (price < 0) {
                                    price = 0;
                                    secondAdvId = 0;
                                }
                                bidder.biddingResult(true, cycleAdSource.bidfloor, price, secondAdvId);
                            } else {
                                advWinPrice = adSource.bidfloor * multiple;
                                bidder.biddingResult(false, (int) advWinPrice, c2sSecondPrice, adSource.adv_id);
                            }
                        }
                    }
                }
            }
        }
        if (has_c2s_bid && c2sSuccessAds.size() > 0) {
            // The C2S reference price is the winner's price, or its bidfloor when there is no
            // price. The second price is capped at it, so the reported second price never exceeds
            // the winning one.
            int topPrice = adSource.price > 0 ? adSource.price : adSource.bidfloor;
            if (topPrice < c2sSecondPrice) {
                c2sSecondPrice = topPrice;
                c2sSecondAdvId = adSource.adv_id;
            }
            for (AdSource source : c2sSuccessAds.keySet()) {
                if (source.isCacheAd) {
                    continue;
                }
                if (c2sSuccessAds.get(source) instanceof BiddingResult) {
                    BiddingResult bidder = (BiddingResult) c2sSuccessAds.get(source);
                    if (adSource.hashCode() == source.hashCode()) {
                        if (bidResultSelfReturn()) {
                            bidder.biddingResult(true, topPrice, c2sSecondPrice, c2sSecondAdvId);
                        }
                    } else {
                        if (source == cycleAdSource) {
                            int price = cycleAdSource.bidfloor - RandomUtils.getRandomInt(20);
                            int secondAdvId = c2sSecondAdvId;
                            if (price < 0) {
                                price = 0;
                                secondAdvId = 0;
                            }
                            bidder.biddingResult(true, cycleAdSource.bidfloor, price, secondAdvId);
                        } else {
                            // Losers hear the reference price times the ratio factor. If that is
                            // below their own price, it is raised by their floating_value percent:
                            // 500 × 1.2 = 600, and against a loser priced 700 with floating_value
                            // 10, this gives 660.
                            advWinPrice = (int) (topPrice * multiple);
                            AdSource advCommonInfo = c2sSuccessAds.get(source).getAdSource();
                            if (advWinPrice < advCommonInfo.price) {
                                advWinPrice = (int) (advWinPrice * (advCommonInfo.floating_value + 100.0) / 100.0);
                            }
                            bidder.biddingResult(false, (int) advWinPrice, c2sSecondPrice, adSource.adv_id);
                        }
                    }
                }
            }
            // C2S sources that failed are also told they lost, at the same computed price.
            for (AdSource source : c2sFailAds.keySet()) {
                if (c2sFailAds.get(source) instanceof BiddingResult) {
                    BiddingResult bidder = (BiddingResult) c2sFailAds.get(source);
                    advWinPrice = (int) (topPrice * multiple);
                    AdSource advCommonInfo = c2sFailAds.get(source).getAdSource();
                    if (advWinPrice < advCommonInfo.price) {
                        advWinPrice = (int) (advWinPrice * (advCommonInfo.floating_value + 100.0) / 100.0);
                    }
                    bidder.biddingResult(false, (int) advWinPrice, c2sSecondPrice, adSource.adv_id);
                }
            }
        }
        // With eCPM-first caching, cached ads competed as ordinary successes. Only those popped
        // from the cache get notices here, priced from the winner's getPrice.
        if (originalAdPlace.isCachedECPMFirst()) {
            int topPrice = adSource.getPrice();
            if (topPrice < c2sSecondPrice) {
                c2sSecondPrice = topPrice;
                c2sSecondAdvId = adSource.adv_id;
            }
            for (AdSource source : successAds.keySet()) {
                if (source.isPopCacheAd) {
                    LogcatUtil.d("YdSDK-Manager","缓存模式2,竞价广告回传");
                    if (successAds.get(source) instanceof BiddingResult) {
                        BiddingResult bidder = (BiddingResult) successAds.get(source);
                        if (adSource.hashCode() == source.hashCode()) {
                            if (bidResultSelfReturn()) {
                                bidder.biddingResult(true, topPrice, c2sSecondPrice, c2sSecondAdvId);
                            }
                        } else {
                            if (source == cycleAdSource) {
                                int price = cycleAdSource.bidfloor - RandomUtils.getRandomInt(20);
                                int secondAdvId = c2sSecondAdvId;
                                if (price < 0) {
                                    price = 0;
                                    secondAdvId = 0;
                                }
                                bidder.biddingResult(true, cycleAdSource.bidfloor, price, secondAdvId);
                            } else {
                                advWinPrice = (int) (topPrice * multiple);
                                AdSource advCommonInfo = successAds.get(source).getAdSource();
                                if (advWinPrice < advCommonInfo.price) {
                                    advWinPrice = (int) (advWinPrice * (advCommonInfo.floating_value + 100.0) / 100.0);
                                }
                                bidder.biddingResult(false, (int) advWinPrice, c2sSecondPrice, adSource.adv_id);
                            }
                        }
                    }
                }
            }
        }
        // The fill report for a cached ad was already sent in requestSdkAd, so here only a fresh
        // shown ad is reported.
        if (!isCacheMode && adViewAdapter != null) {
            mAdapterGenerator.reportFullAd(adViewAdapter.getAdSource());
        }
        biddingReq(adSource);
    }

    /**
     * 多广告
     */
    private AdSource checkCycleAd() {
        // Only with cycling enabled and a shown adapter that accepts a cycle ad. The
        // highest-bidfloor is_black source other than the shown one is taken from the waterfall
        // and C2S successes. Its native ad is passed to the shown adapter with lbjg, and its
        // source is returned so it is kept out of the cache and told it won. A bidfloor of 0 is
        // never chosen.
        if (originalAdPlace != null && originalAdPlace.isOpenCycle()) {
            if (adViewAdapter instanceof MixNativeCycleDataListener) {
                double maxPrice = 0;
                AdapterAPI cycleAdapterAPI = null;
                for (AdSource source : successAds.keySet()) {
                    if (source.is_black == 1 && adViewAdapter.getAdSource() != source) {
                        if (source.bidfloor > maxPrice) {
                            maxPrice = source.bidfloor;
                            cycleAdapterAPI = successAds.get(source);
                        }
                    }
                }
                for (AdSource source : c2sSuccessAds.keySet()) {
                    if (source.is_black == 1 && adViewAdapter.getAdSource() != source) {
                        if (source.bidfloor > maxPrice) {
                            maxPrice = source.bidfloor;
                            cycleAdapterAPI = c2sSuccessAds.get(source);
                        }
                    }
                }
                if (cycleAdapterAPI instanceof MixNativeCycleDataListener) {
                    ((MixNativeCycleDataListener) adViewAdapter).setCycleNativeAd(((MixNativeCycleDataListener) cycleAdapterAPI).getCycleNativeAd(), originalAdPlace.lbjg);
                    return cycleAdapterAPI.getAdSource();
                }
            }
        }
        return null;
    }

    /**
     * 设置刷新信息
     */
    private void setDataToAdSource(AdapterAPI adapterAPI) {
        // Copies the placement's refresh settings onto the source that is about to be shown.
        if (adapterAPI != null && originalAdPlace != null) {
            adapterAPI.getAdSource().refresh = originalAdPlace.refresh;
            adapterAPI.getAdSource().refresh_time = originalAdPlace.refresh_time;
        }
    }

    /**
     * sdk竞价
     */
    private void biddingReq(AdSource source) {
        // Reports the SDK bid outcome only while an SDK bid is still flagged; onSDKBidFailed
        // clears that flag. The price is the winner's price, or its bidfloor when there is no
        // price.
        if (has_sdk_bid) {
            String price = source.price > 0 ? source.price + "" : source.bidfloor + "";
            // The winner is the SDK-bid source, so it is reported as a win with its own win and
            // loss URLs.
            if (source.isSDKBidAd) {
                long costTime = DeviceUtil.getBootTime() - reqTime;
                ReportHelper.getInstance().reportSDKBidding(
                        ReportHelper.getInstance().reqBidJson(source.adv_id, 1, price, c2sSecondPrice + "", source.adv_id + "", source.nurl, source.lurl, source.tagid, costTime));
            } else {
                AdSource sdkBidSource = null;
                // Otherwise an SDK-bid source among the successes is reported as a loss, with the
                // winner's price and advertiser id. If several exist, the last one in map order is
                // used.
                for (AdSource advSource : successAds.keySet()) {
                    if (advSource.isSDKBidAd) {
                        sdkBidSource = advSource;
                    }
                }
                if (sdkBidSource != null) {
                    long costTime = DeviceUtil.getBootTime() - reqTime;
                    ReportHelper.getInstance().reportSDKBidding(
                            ReportHelper.getInstance().reqBidJson(sdkBidSource.adv_id, 0, price, c2sSecondPrice + "", source.adv_id + "", sdkBidSource.nurl, sdkBidSource.lurl, sdkBidSource.tagid, costTime));
                }
            }
        }
    }

    private void setCacheAd(AdSource current, AdSource cycle) {
        // Merges this request's successes into allSuccessAds: the main map, the success map of
        // each layer that has an ad, and the C2S successes. The best ones are then pushed to the
        // cache. Any exception is only logged, so a caching problem never breaks the fill.
        try {
            allSuccessAds.putAll(successAds);
            for (int key : adStatus.keySet()) {
                WaterfallHierarchyController controller = adStatus.get(key);
                if (controller.isHasAd()) {
                    /**把加载的所有成功广告都存起来*/
                    allSuccessAds.putAll(controller.successAds);
                }
            }
            allSuccessAds.putAll(c2sSuccessAds);
            LogcatUtil.d("YdSDK-Cache","本次请求成功的广告数量:" + allSuccessAds.size());
            // Entries are removed while iterating. That is allowed because the keySet of a
            // ConcurrentHashMap has a weakly consistent iterator.
            for (AdSource source : allSuccessAds.keySet()) {
                boolean isRemove = false;
                /**移除无效广告*/
                if (source.is_black == 1) {
                    isRemove = true;
                }
                /**移除当前展现的广告*/
                if (source == current || source == cycle) {
                    isRemove = true;
                }
                /**竞价广告只有匹配到服务端可缓存配置时才保留*/
                if (!isRemove && (source.isSDKBidAd || source.isApiAd)) {
                    boolean isFind = false;
                    if (originalAdPlace != null
                            && originalAdPlace.advCacheabledList != null && originalAdPlace.advCacheabledList.size() > 0) {
                        for (int cacheableAdvId : originalAdPlace.advCacheabledList) {
                            if (source.adv_id == cacheableAdvId) {
                                isFind = true;
                                break;
                            }
                        }
                    }
                    if (isFind) {
                        LogcatUtil.d("YdSDK-Cache","匹配到服务端配置，不移除竞价广告:" + source.adv_id);
                    } else {
                        isRemove = true;
                    }
                }
                if (isRemove) {
                    allSuccessAds.remove(source);
                }
            }
            LogcatUtil.d("YdSDK-Cache","可用于缓存的广告数量:" + allSuccessAds.size());
            if (!allSuccessAds.isEmpty()) {
                // Sorted by getPrice, highest first, and cut to cache_queue_length. With a length
                // of 2 and prices 900, 700 and 400, the sources at 900 and 700 are cached.
                List<AdSource> cacheList = new ArrayList<>(allSuccessAds.keySet());
                Collections.sort(cacheList, (o1, o2) -> Integer.compare(o2.getPrice(), o1.getPrice()));
                int cacheLength = 1;
                if (originalAdPlace != null) {
                    cacheLength = originalAdPlace.cache_queue_length;
                }
                List<AdapterAPI> adapterAPIList = new ArrayList<>();
                for (int i = 0; i < Math.min(cacheList.size(), cacheLength); i++) {
                    AdSource advCache = cacheList.get(i);
                    AdapterAPI adapterAPI = allSuccessAds.get(advCache);
                    if (adapterAPI != null) {
                        // A cached C2S source with a real price gets that price as its bidfloor.
                        // Each cached source also carries the current second price and has its
                        // popped-from-cache mark cleared.
                        if (advCache.isC2SBidAd && advCache.price > 0) {
                            advCache.bidfloor = advCache.price;
                        }
                        LogcatUtil.d("YdSDK-Cache","保存缓存广告:" + adapterAPI.getAdSource());
                        adapterAPI.getAdSource().c2sSecondPrice = c2sSecondPrice;
                        adapterAPI.getAdSource().c2sSecondAdvId = c2sSecondAdvId;
                        adapterAPI.getAdSource().isPopCacheAd = false;
                        adapterAPIList.add(adapterAPI);
                    }
                }
                /**如果预加载模式或则开启全局缓存，先存入全局广告缓存*/
                AdCacheManager.CacheType cacheType = AdCacheManager.CacheType.PLACE_CACHE;
                // Preload runs, and ad types using a global cache, fill the shared pool; all
                // others fill this placement's own pool.
                if (isPreloadMode || AdCacheManager.getInstance().isGlobalCache(adType)) {
                    cacheType = AdCacheManager.CacheType.SHARE_CACHE;
                }
                mAdapterGenerator.pushCacheAdapter(cacheType, originalAdPlace.place_id, originalAdPlace.cacheValidTime, adapterAPIList);
            }
        } catch (Exception ex) {
            LogcatUtil.d("YdSDK-Cache","存放缓存异常" + ex.getMessage());
        }
    }

    /**
     * 记录当前最低的广告价格门槛
     */
    private void setCurrentPriceFloor(int priceFloor) {
        // Keeps the lowest floor seen in the layers requested so far. 800 and then 500 gives 500;
        // 500 and then 700 stays 500. A stored value of 0 or less is always replaced.
        // nextRequestSdkAd compares success prices with it.
        if (currentPriceFloor <= 0 || currentPriceFloor > priceFloor) {
            currentPriceFloor = priceFloor;
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // Full reset before a re-request. It also cancels every pending message.
        // needReRequestCount and refreshRequestCount are left alone, so the re-request budget
        // keeps counting down instead of being reloaded.
        isWaterfallDone = false;
        isCallback = false;
        isLastHierarchy = false;

        isBottomAdDone = false;
        isShowBottomAd = false;
        isBottomAdCallback = false;

        has_c2s_bid = false;
        isC2SAdDone = false;

        has_api_bid = false;
        apiBidRetrun = false;
        has_sdk_bid = false;
        sdkBidRetrun = false;
        isOnlySdkBid = false;

        has_bottom_ad = false;

        isSetTop = false;
        isCacheMode = false;
        isPreloadMode = false;
        isSelectBottomAdapter = false;
        isNeedRequestPreloadAdPlace = false;
        hasLoadCacheAd = false;
        cachePrice = 0;

        c2sBidFailNum = 0;
        c2sBidFinishNum = 0;
        bottomFailNum = 0;
        bottomFinishNum = 0;
        nowNum = 0;
        sumHierarchyNum = 0;

        c2sSecondPrice = 0;
        currentPriceFloor = 0;
        waterfallFlowStop = -1;
        successAds.clear();
        allSuccessAds.clear();
        bottomSuccessAds.clear();
        c2sSuccessAds.clear();
        c2sFailAds.clear();
        adStatus.clear();
        c2sResultAds.clear();

        errInfos.clear();
        listResponseInfo.clear();
        listRequestInfo.clear();
        if (timeHandle == null) {
            return;
        }
        timeHandle.removeCallbacksAndMessages(null);
    }

    private boolean bidResultSelfReturn() {
        // Decides whether the winner gets its own win notice. Only bid_notice_type 1 turns that
        // off; with no placement, notices are sent.
        return originalAdPlace == null || originalAdPlace.bid_notice_type != 1;
    }

    /**
     * 记录广告展示频次
     */
    private void updateImpressFreq() {
        // Keeps per-placement impression counters in shared preferences, keyed by place_id, along
        // with the placement's configured day, hour and interval limits.
        if (originalAdPlace == null) {
            return;
        }
        LogcatUtil.d("YdSDK-Manager","updateImpressFreq");
        String sharedPreferenceKey = originalAdPlace.place_id;
        String spLastDayKey = sharedPreferenceKey + "lastShowDay";
        String spLastDayNumberKey = sharedPreferenceKey + "lastDayShowNumber";
        String spLastHourKey = sharedPreferenceKey + "lastShowHour";
        String spLastHourNumberKey = sharedPreferenceKey + "lastHourShowNumber";
        String spLastTimeKey = sharedPreferenceKey + "lastShowSec";
        String spImpressFreqDay = sharedPreferenceKey + "impressFreqDay";
        String spImpressFreqHour = sharedPreferenceKey + "impressFreqHour";
        String spImpressInterval = sharedPreferenceKey + "impressFreqInterval";

        String lastSaveDay = SPUtil.getInstance().getString(spLastDayKey);
        int lastDayShowNumber = SPUtil.getInstance().getInt(spLastDayNumberKey);
        long lastSaveHour = SPUtil.getInstance().getLong(spLastHourKey);
        int lastHourShowNumber = SPUtil.getInstance().getInt(spLastHourNumberKey);
        // Time is kept in seconds. The hourly count restarts at 1 once more than 3600 seconds have
        // passed since the stored hour start. With a start of 1000, a show at 4000 adds to the
        // count and a show at 4700 opens a new window.
        long currentTime = System.currentTimeMillis() / 1000;
        String nowDate = DeviceUtil.getDate();

        SPUtil.getInstance().putLong(spLastTimeKey, currentTime);
        if (currentTime - lastSaveHour > 1 * 60 * 60) {
            SPUtil.getInstance().putLong(spLastHourKey, currentTime);
            SPUtil.getInstance().putInt(spLastHourNumberKey, 1);
        } else {
            SPUtil.getInstance().putInt(spLastHourNumberKey, lastHourShowNumber + 1);
        }

        // The daily count restarts whenever the device date string differs from the stored one.
        if (!nowDate.equals(lastSaveDay)) {
            SPUtil.getInstance().putString(spLastDayKey, nowDate);
            SPUtil.getInstance().putInt(spLastDayNumberKey, 1);
        } else {
            SPUtil.getInstance().putInt(spLastDayNumberKey, lastDayShowNumber + 1);
        }

        SPUtil.getInstance().putInt(spImpressFreqDay, originalAdPlace.impress_freq_day);
        SPUtil.getInstance().putInt(spImpressFreqHour, originalAdPlace.impress_freq_hour);
        SPUtil.getInstance().putInt(spImpressInterval, originalAdPlace.impress_interval);
    }

    private void updateCacheMessage(AdapterAPI adapterAPI, String trackId) {
        // Moves the source's own group, place and test ids into the global fields, then stamps the
        // current placement's ids and track id. A cached ad thus carries the current request's ids
        // while keeping its origin. Adapters that implement AdChangeCacheData are given the new
        // data too.
        if (adapterAPI != null) {
            AdSource cacheAdSource = adapterAPI.getAdSource();
            cacheAdSource.global_group_id = cacheAdSource.group_id;
            cacheAdSource.global_place_id = cacheAdSource.place_id;
            cacheAdSource.global_test_id = cacheAdSource.test_id;
            cacheAdSource.track_id = trackId;
            if (originalAdPlace != null) {
                cacheAdSource.group_id = originalAdPlace.group_id;
                cacheAdSource.place_id = originalAdPlace.place_id;
                cacheAdSource.test_id = originalAdPlace.test_id;
            }
            if (adapterAPI instanceof AdChangeCacheData) {
                ((AdChangeCacheData) adapterAPI).setCacheData(trackId, cacheAdSource);
            }
        }
    }

    private void requestPreloadAdOnce() {
        // Runs at most once until resetData clears hasLoadCacheAd. It asks PreloadHelper for a
        // preload, and it reloads the type's cache only when the eCPM-first path popped from the
        // shared pool.
        if (!hasLoadCacheAd) {
            hasLoadCacheAd = true;
            PreloadHelper.getInstance().requestPreloadAd();
            if (isNeedRequestPreloadAdPlace) {
                isNeedRequestPreloadAdPlace = false;
                AdCacheManager.getInstance().loadCacheAd(adType);
            }
        }
    }

    private void saveShownAdSource() {
        // Publishes the shown source through the ConfigHelper singleton.
        if (adViewAdapter != null) {
            ConfigHelper.getInstance().adSource = adViewAdapter.getAdSource();
        }
    }

    /**
     * 设置获取插件的tag
     */
    public void setKey(String key) {
        // Used as the tagid of the synthetic API-bid source.
        this.key = key;
    }

    /**
     * 获取当前展示的adapter
     */
    public AdapterAPI getValidAdapter() {
        // Null after destroy, or before any ad was chosen.
        return adViewAdapter;
    }

    /**
     * 选择兜底广告，不再等待其它广告
     */
    public synchronized void selectBottomAdapter() {
        // Forces every wait flag to finished and runs selection. The guard makes repeat calls
        // no-ops.
        LogcatUtil.d("YdSDK-Adapter","selectBottomAdapter");
        if (!isSelectBottomAdapter) {
            isSelectBottomAdapter = true;
            isWaterfallDone = true;
            isC2SAdDone = true;
            sdkBidRetrun = true;
            apiBidRetrun = true;
            selectAdShow();
        }
    }

    /**
     * Lets callers schedule the public message ids, such as the S2S timeout. After destroy it does
     * nothing.
     */
    public void sendMessageDelayed(int what, long delayed) {
        if (timeHandle == null) {
            return;
        }
        Message message = new Message();
        message.what = what;
        timeHandle.sendMessageDelayed(message, delayed);
    }

    public void removeMessages(int what) {
        if (timeHandle == null) {
            return;
        }
        timeHandle.removeMessages(what);
    }

    /**
     * 瀑布流轮询控制器
     */
    public synchronized void cyclicQueryController(int overHierarchy) {
        // Walks the layers from 0 up to overHierarchy and stops at the first one that is missing
        // or not done, so a lower layer's ad is never skipped for a higher one. The first done
        // layer that has ads merges them into successAds and selects.
        LogcatUtil.d("YdSDK-Manager","cyclicQueryController:" + overHierarchy);
        for (int i = 0; i <= overHierarchy; i++) {
            WaterfallHierarchyController adStatusController = adStatus.get(i);
            if (adStatusController == null || !adStatusController.isDone()) {
                break;
            }
            if (adStatusController.isHasAd()) {
                LogcatUtil.d("YdSDK-Manager","轮询到第" + i + "层广告完成");
                isWaterfallDone = true;
                successAds.putAll(adStatusController.successAds);
                selectAdShow();
                break;
            }
            // The checks below run for each done layer without ads, not only the last one. With 3
            // layers and overHierarchy 2, an empty finished layer 0 already marks the waterfall
            // done. The isCallback guard in selectAdShow keeps repeat calls harmless.
            if (waterfallFlowStop != -1 && waterfallFlowStop == overHierarchy && i == overHierarchy) {
                LogcatUtil.d("YdSDK-Manager","轮询到第" + i + "层广告,瀑布流有高价填充");
                isWaterfallDone = true;
                selectAdShow();
            }
            if (sumHierarchyNum == 1) {
                isWaterfallDone = true;
                selectAdShow();
            }
            if (sumHierarchyNum - 1 == overHierarchy) {
                isWaterfallDone = true;
                selectAdShow();
            }
        }
    }

    /**
     * 预加载广告
     */
    public void preloadSdkAd(AdPlace adSaasPlace, PreloadDoneCallback callback) {
        // Preload mode must be set before requestSdkAd, because it skips the cached display,
        // routes the results into the shared cache and holds off the failure callback.
        isPreloadMode = true;
        preloadDoneCallback = callback;
        requestSdkAd(adSaasPlace);
    }

    public void setHasSdkBid() {
        // An SDK bid is now pending: selectAdShow waits for sdkBidRetrun or the S2S timeout, and
        // biddingReq reports its outcome.
        has_sdk_bid = true;
    }

    /**
     * 请求广告
     *
     * 先读取可用的缓存广告，再发起竞价和瀑布流请求，
     * 回调后进入上报、缓存存储流程
     */
    public void requestSdkAd(AdPlace adPlace) {
        try {
            // Read once per request; it decides which cache pools are read here and which pool
            // setCacheAd fills.
            boolean isAllPlaceCache = AdCacheManager.getInstance().isGlobalCache(adType);
            if (timeHandle != null) {
                /**开启定时上报*/
                timeHandle.sendEmptyMessageDelayed(REPORT_MSG_COUNT_DOWN, 30 * 1000);
            }
            // Boot-clock start of the request; every cost time in the reports is measured from it.
            reqTime = DeviceUtil.getBootTime();
            init();
            if (adPlace == null) {
                requestPreloadAdOnce();
                mAdapterGenerator.onLoadFailed(new YdError(20400, "adPlace is null"));
                return;
            }
            originalAdPlace = adPlace;
            // Any request_logic other than 0 selects the deferred waterfall.
            oldStrategy = originalAdPlace.request_logic == 0;
            // refresh_num is read only on the first request. Later re-requests count that budget
            // down through changeReRequestCount.
            if (refreshRequestCount) {
                refreshRequestCount = false;
                needReRequestCount = originalAdPlace.refresh_num;
            }
            /**重新申请次数，并且缓存策略开启*/
            if (needReRequestCount > 0) {
                /**开启缓存*/
                originalAdPlace.isOpenCache = true;
                originalAdPlace.enhanceTarget = 2;
            }
            // The layer count is the ceiling of the source count divided by request_num: 7 sources
            // with a request_num of 3 give (7 − 1) / 3 = 2, plus 1 for the remainder, so 3 layers.
            // A request_num of 0 throws here, and the catch at the end only prints it.
            int remainder = originalAdPlace.ad_sources.size() % originalAdPlace.request_num;
            sumHierarchyNum = (originalAdPlace.ad_sources.size() - remainder) / originalAdPlace.request_num;
            if (remainder != 0) {
                sumHierarchyNum = sumHierarchyNum + 1;
            }
            // Speed-first caching shows a cached ad at once. The live request below still runs,
            // and its winner goes to the cache. The pool tag is "0" for this placement's cache,
            // "1" for the public shared pool and "2" for the global pool.
            if (!isPreloadMode && originalAdPlace.isCachedSpeedFirst()) {
                AdapterAPI adapterAPI = null;
                String poolType = "0";
                if (isAllPlaceCache) {
                    adapterAPI = mAdapterGenerator.popCacheAdapter(AdCacheManager.CacheType.SHARE_CACHE, originalAdPlace.place_id, originalAdPlace.cacheValidTime);
                    poolType = "2";
                    /**开启多个请求异步缓存*/
                    AdCacheManager.getInstance().loadCacheAd(adType);
                } else {
                    /**如果开启了placeId缓存，取当前placeId的缓存*/
                    if (originalAdPlace.isOpenPlaceCache()) {
                        adapterAPI = mAdapterGenerator.popCacheAdapter(AdCacheManager.CacheType.PLACE_CACHE, originalAdPlace.place_id, originalAdPlace.cacheValidTime);
                        poolType = "0";
                    }
                    /**如果设置了使用公共缓存*/
                    if (AdCacheManager.getInstance().isHasPublicCache(adType) && originalAdPlace.use_public_adplace == 1) {
                        // When both this placement's cache and the public pool have an ad, the
                        // higher getAdvPrice wins, and the other popped adapter is not used here.
                        AdapterAPI otherCache = mAdapterGenerator.popCacheAdapter(AdCacheManager.CacheType.SHARE_CACHE, originalAdPlace.place_id, originalAdPlace.cacheValidTime);
                        /**开启多个请求异步缓存*/
                        AdCacheManager.getInstance().loadCacheAd(adType);
                        /**取价格较高的缓存*/
                        if (adapterAPI == null) {
                            adapterAPI = otherCache;
                            poolType = "1";
                        } else if (otherCache != null) {
                            if (otherCache.getAdSource().getAdvPrice() > adapterAPI.getAdSource().getAdvPrice()) {
                                adapterAPI = otherCache;
                                poolType = "1";
                            }
                        }
                    }
                }
                if (adapterAPI != null) {
                    adapterAPI.getAdSource().adPool = poolType;
                    LogcatUtil.d("YdSDK-Cache","开启缓存广告功能,且缓存有效,缓存模式:1");
                    // If a failure has already been reported, the whole request ends here, and no
                    // live request is sent.
                    if (mAdapterGenerator.isFailedCallBack()) {
                        LogcatUtil.d("YdSDK-Manager","已经执行过失败回调,不进行填充");
                        return;
                    }
                    /**更新缓存广告的信息*/
                    updateCacheMessage(adapterAPI, originalAdPlace.track_id);
                    // cacheModeAdapter keeps the cached ad so callBackLoadAd can restore it as the
                    // shown adapter after the live winner is chosen.
                    adViewAdapter = adapterAPI;
                    cacheModeAdapter = adapterAPI;
                    AdSource cacheAdSource = adapterAPI.getAdSource();
                    Function<Integer, Integer> priorityStrategy = cacheAdSource.getPriorityStrategy();
                    if (priorityStrategy != null) {
                        adViewAdapter.getAdSource().price = priorityStrategy.apply(cacheAdSource.getPrice());
                    }
                    LogcatUtil.d("YdSDK-Manager","填充回调执行:" + cacheAdSource.adv_id);
                    mAdapterGenerator.reportFullAd(cacheAdSource);
                    isCacheMode = true;
                    saveShownAdSource();
                    setDataToAdSource(adViewAdapter);
                    adViewAdapter.showAd();
                    updateImpressFreq();
                    LogcatUtil.d("YdSDK-Manager","Ad show cache:" + cacheAdSource);
                    // A cached C2S ad is told it won at its stored price, with the second price
                    // saved when it was cached.
                    if (cacheAdSource.isC2SBidAd && adapterAPI instanceof BiddingResult) {
                        LogcatUtil.d("YdSDK-Manager","缓存模式1,竞价广告回传");
                        BiddingResult adThis = (BiddingResult) adapterAPI;
                        if (bidResultSelfReturn()) {
                            adThis.biddingResult(true, cacheAdSource.getPrice(), cacheAdSource.c2sSecondPrice, cacheAdSource.c2sSecondAdvId);
                        }
                    }
                }
            }

            if (!isPreloadMode) {
                // eCPM-first caching adds cached ads to successAds as ordinary candidates. It
                // keeps the best cached price, then drops every waterfall source not priced above
                // it: with a cached price of 600, sources at 900, 600 and 300 leave only 900.
                if (originalAdPlace.isCachedECPMFirst()) {
                    /**
                     * 使用公共缓存或者开启全局缓存时，
                     * 先取共享缓存加入候选广告
                     */
                    if ((isAllPlaceCache || (AdCacheManager.getInstance().isHasPublicCache(adType) && originalAdPlace.use_public_adplace == 1))) {
                        AdapterAPI otherCache = mAdapterGenerator.popCacheAdapter(AdCacheManager.CacheType.SHARE_CACHE, originalAdPlace.place_id, this.originalAdPlace.cacheValidTime);
                        isNeedRequestPreloadAdPlace = true;
                        if (otherCache != null) {
                            cachePrice = otherCache.getAdSource().getAdvPrice();
                            otherCache.getAdSource().adPool = isAllPlaceCache ? "2" : "1";
                            setSuccessAds(otherCache.getAdSource(), otherCache);
                        }
                    }
                    if (originalAdPlace.isOpenPlaceCache()) {
                        AdapterAPI adapterAPI = mAdapterGenerator.popCacheAdapter(AdCacheManager.CacheType.PLACE_CACHE, originalAdPlace.place_id, this.originalAdPlace.cacheValidTime);
                        if (adapterAPI != null) {
                            int currentPrice = adapterAPI.getAdSource().getAdvPrice();
                            if (currentPrice > cachePrice) {
                                cachePrice = currentPrice;
                            }
                            adapterAPI.getAdSource().adPool = "0";
                            setSuccessAds(adapterAPI.getAdSource(), adapterAPI);
                        }
                    }
                    /**移除价格不高于缓存广告的广告源*/
                    if (cachePrice > 0 && originalAdPlace != null && originalAdPlace.ad_sources != null && !originalAdPlace.ad_sources.isEmpty()) {
                        List<AdSource> adSources = new ArrayList<>();
                        for (AdSource source : originalAdPlace.ad_sources) {
                            if (source.getAdvPrice() > cachePrice) {
                                adSources.add(source);
                            }
                        }
                        originalAdPlace.ad_sources = adSources;
                    }

                }
            }
            // With no waterfall sources left, the waterfall counts as finished at once, and only
            // the C2S, bottom and API-bid paths plus the timers run.
            if (originalAdPlace.ad_sources == null || originalAdPlace.ad_sources.isEmpty()) {
                isWaterfallDone = true;
                if (originalAdPlace.c2s_bid_ad_sources != null && originalAdPlace.c2s_bid_ad_sources.size() > 0) {
                    has_c2s_bid = true;
                    for (AdSource c2sSource : originalAdPlace.c2s_bid_ad_sources) {
                        c2sSource.isC2SBidAd = true;
                        c2sSource.c2sSumNum = originalAdPlace.c2s_bid_ad_sources.size();
                        requestAdBySource(c2sSource);
                    }
                }
                if (originalAdPlace.bottom_ad_sources != null && originalAdPlace.bottom_ad_sources.size() > 0) {
                    has_bottom_ad = true;
                    adSaasPlace = originalAdPlace;
                    requestBottomAd(originalAdPlace.bottom_ad_sources);
                }
                if (originalAdPlace.isBidding()) {
                    adSaasPlace = originalAdPlace;
                    isOnlySdkBid = !originalAdPlace.has_api_bid && !has_c2s_bid;
                }
                reqAPIBid(originalAdPlace);
                if (timeHandle != null) {
                    if (has_c2s_bid) {
                        timeHandle.sendEmptyMessageDelayed(REQ_C2S_BID_TIME_OUT, originalAdPlace.client_timeout);
                    }
                    timeHandle.sendEmptyMessageDelayed(REQ_ALL_TIME_OUT, originalAdPlace.all_time);
                }

                // Nothing can produce an ad, so the load fails with code 20400, unless
                // bid_ad_sources holds sources for an SDK bid.
                if (!has_c2s_bid && !has_bottom_ad && !has_api_bid) {
                    if (originalAdPlace.bid_ad_sources == null || originalAdPlace.bid_ad_sources.size() <= 0) {
                        requestPreloadAdOnce();
                        mAdapterGenerator.onLoadFailed(new YdError(20400, "ad list is null"));
                    }
                }
                return;
            }
            // The API bid and the C2S bids start before any waterfall layer, so their timers start
            // first.
            reqAPIBid(originalAdPlace);
            if (originalAdPlace.c2s_bid_ad_sources != null && originalAdPlace.c2s_bid_ad_sources.size() > 0) {
                has_c2s_bid = true;
                for (AdSource c2sSource : originalAdPlace.c2s_bid_ad_sources) {
                    c2sSource.isC2SBidAd = true;
                    c2sSource.c2sSumNum = originalAdPlace.c2s_bid_ad_sources.size();
                    requestAdBySource(c2sSource);
                }
            }
            // Immediate strategy: layer 0 starts now with its per-layer timeout and
            // request-interval timers. The overall deadline is read from adSaasPlace, which
            // getRation has just set to this placement.
            if (oldStrategy) {
                startRequestWaterFall();
                if (timeHandle == null) {
                    return;
                }
                Message msgOut = new Message();
                msgOut.what = REQ_TIME_OUT;
                msgOut.arg1 = nowNum;
                timeHandle.sendMessageDelayed(msgOut, originalAdPlace.timeout);
                Message msgNext = new Message();
                msgNext.what = REQ_NEXT;
                msgNext.arg1 = nowNum;
                timeHandle.sendMessageDelayed(msgNext, originalAdPlace.requestInterval);
                if (has_c2s_bid) {
                    timeHandle.sendEmptyMessageDelayed(REQ_C2S_BID_TIME_OUT, originalAdPlace.client_timeout);
                }
                timeHandle.sendEmptyMessageDelayed(REQ_ALL_TIME_OUT, adSaasPlace.all_time);
            } else {
                // The deferred strategy has no bid to wait for here, so it switches to the
                // immediate strategy and starts layer 0 now.
                if (!has_c2s_bid && !has_api_bid) {
                    oldStrategy = true;
                    startRequestWaterFall();
                    if (timeHandle == null) {
                        return;
                    }
                    Message msgOut = new Message();
                    msgOut.what = REQ_TIME_OUT;
                    msgOut.arg1 = nowNum;
                    timeHandle.sendMessageDelayed(msgOut, originalAdPlace.timeout);
                    Message msgNext = new Message();
                    msgNext.what = REQ_NEXT;
                    msgNext.arg1 = nowNum;
                    timeHandle.sendMessageDelayed(msgNext, originalAdPlace.requestInterval);
                    if (has_c2s_bid) {
                        timeHandle.sendEmptyMessageDelayed(REQ_C2S_BID_TIME_OUT, originalAdPlace.client_timeout);
                    }
                    timeHandle.sendEmptyMessageDelayed(REQ_ALL_TIME_OUT, adSaasPlace.all_time);
                } else {
                    if (timeHandle == null) {
                        return;
                    }
                    // Deferred strategy with bids: only the bid and overall timers start.
                    // selectAdShow starts the waterfall through checkWaterFallData once the bids
                    // are back.
                    if (has_c2s_bid) {
                        timeHandle.sendEmptyMessageDelayed(REQ_C2S_BID_TIME_OUT, originalAdPlace.client_timeout);
                    }
                    timeHandle.sendEmptyMessageDelayed(REQ_ALL_TIME_OUT, originalAdPlace.all_time);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public void onSDKBidFailed(YdError e) {
        // A failed SDK bid is treated as returned and no longer pending, so selection can go ahead
        // and biddingReq sends no report. When it was the only bid kind, bottom ads are flagged
        // for display, and a waterfall that already ended turns into a load failure.
        LogcatUtil.d("YdSDK-Manager","reqSDKBid onFailed:" + e);
        if (isOnlySdkBid) {
            isShowBottomAd = true;
        }
        sdkBidRetrun = true;
        has_sdk_bid = false;
        selectAdShow();
        if (isWaterfallDone) {
            if (isOnlySdkBid) {
                mAdapterGenerator.onLoadFailed(e);
                requestPreloadAdOnce();
            }
        }
    }

    /**
     * 选择下一层广告请求
     */
    public synchronized void nextRequestSdkAd() {
        // Stops or extends the waterfall. Once every started bid is back and a floor is known, any
        // C2S or waterfall success priced at or above currentPriceFloor stops further layers. For
        // example, a C2S price of 600 against a floor of 500 stops them. Otherwise the next slice
        // of sources becomes the next layer, with its own timers.
        LogcatUtil.d("YdSDK-Manager","nextRequestSdkAd，下一层开始请求");

        boolean c2sDone = false;
        boolean apiBidDone = false;
        boolean sdkBidDone = false;
        if (!has_c2s_bid || (has_c2s_bid && isC2SAdDone)) {
            c2sDone = true;
        }
        if (!has_sdk_bid || (has_sdk_bid && sdkBidRetrun)) {
            sdkBidDone = true;
        }
        if (!has_api_bid || (has_api_bid && apiBidRetrun)) {
            apiBidDone = true;
        }

        boolean isEnd = false;
        if (currentPriceFloor > 0 && c2sDone && sdkBidDone && apiBidDone) {
            if (c2sSuccessAds.size() > 0) {
                for (AdSource source : c2sSuccessAds.keySet()) {
                    if (source.price >= currentPriceFloor) {
                        isEnd = true;
                        break;
                    }
                }
            }
            if (successAds.size() > 0) {
                for (AdSource source : successAds.keySet()) {
                    if (source.price >= currentPriceFloor) {
                        isEnd = true;
                        break;
                    }
                }
            }
        }
        if (isEnd) {
            LogcatUtil.d("YdSDK-Manager","有高价格广告填充,瀑布流停止请求");
            /**瀑布流到达当前层停止,有高价填充等待填充结束*/
            waterfallFlowStop = nowNum;
            cyclicQueryController(nowNum);
            return;
        }
        // The layer number advances before the slice is taken. An empty slice returns with the
        // number already advanced and no controller for it.
        nowNum = nowNum + 1;
        List<AdSource> layerSources = getRation(adSaasPlace);
        if (layerSources == null || layerSources.size() <= 0) {
            return;
        }
        WaterfallHierarchyController adStatusController = new WaterfallHierarchyController();
        adStatusController.hierarchy = nowNum;
        adStatusController.adNum = layerSources.size();
        adStatus.put(nowNum, adStatusController);
        for (AdSource adSource : layerSources) {
            adSource.adHierarchy = nowNum;
            requestAdBySource(adSource);
        }
        // As with the first layer, bottom ads are requested together with the last layer.
        if (this.isLastHierarchy && adSaasPlace != null && adSaasPlace.bottom_ad_sources != null && adSaasPlace.bottom_ad_sources.size() > 0) {
            this.has_bottom_ad = true;
            requestBottomAd(adSaasPlace.bottom_ad_sources);
        }
        if (timeHandle == null) {
            return;
        }
        Message msgOut = new Message();
        msgOut.what = REQ_TIME_OUT;
        msgOut.arg1 = nowNum;
        timeHandle.sendMessageDelayed(msgOut, adSaasPlace.timeout);
        Message msgNext = new Message();
        msgNext.arg1 = nowNum;
        msgNext.what = REQ_NEXT;
        timeHandle.sendMessageDelayed(msgNext, adSaasPlace.requestInterval);
    }

    /**
     * 添加成功的广告
     * 将adapter放置到Map中保存
     */
    public synchronized void setSuccessAds(AdSource adSource, AdapterAPI adapterAPI) {
        // A source that is put a second time replaces the earlier adapter, since the maps are
        // keyed by AdSource.
        successAds.put(adSource, adapterAPI);
    }

    /**
     * 添加c2s竞价成功的广告
     */
    public synchronized void setC2SSuccessAds(AdSource adSource, AdapterAPI adapterAPI) {
        c2sSuccessAds.put(adSource, adapterAPI);
    }

    /**
     * 添加c2s竞价失败的广告
     */
    public synchronized void setC2SFailAds(AdSource adSource, AdapterAPI adapterAPI) {
        c2sFailAds.put(adSource, adapterAPI);
    }

    /**
     * 添加兜底广告成功的广告
     */
    public synchronized void setBottomSuccessAds(AdSource adSource, AdapterAPI adapterAPI) {
        bottomSuccessAds.put(adSource, adapterAPI);
    }

    /**
     * 记录失败信息
     */
    public synchronized void setErrInfo(ErrorInfo errorInfo) {
        errInfos.add(errorInfo);
    }

    public synchronized boolean isHasAdErrInfo(ErrorInfo errorInfo) {
        // Matches on adv_id and tagid. Any exception during the comparison, such as one from a
        // null id, counts as no match.
        try {
            for (ErrorInfo recordedInfo : errInfos) {
                if (recordedInfo.adv_id.equals(errorInfo.adv_id) && recordedInfo.tagid.equals(errorInfo.tagid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 记录response数据
     */
    public synchronized void setResponseInfo(AdSource adSource) {
        // API-bid sources are left out of the response and request reports. Every other source
        // gets its cost time from its own request time.
        if (adSource.isApiBidAd) {
            return;
        }
        adSource.cost_time = DeviceUtil.getBootTime() - adSource.reqTime;
        listResponseInfo.add(adSource);
    }

    /**
     * 记录request数据
     */
    public synchronized void setRequestInfo(AdSource adSource) {
        if (adSource.isApiBidAd) {
            return;
        }
        adSource.cost_time = DeviceUtil.getBootTime() - adSource.reqTime;
        listRequestInfo.add(adSource);
    }

    /**
     * 填充最高价格广告
     */
    public synchronized void selectAdShow() {
        // The single commit point. It returns while any started bid, or the waterfall, is still
        // pending, and it commits at most once. The best waterfall source is then weighed against
        // the best C2S bid, with bottom ads and is_black sources as fallbacks; the result goes to
        // callBackLoadAd or to a failure.
        LogcatUtil.d("YdSDK-Manager","selectAdShow");
        if (has_c2s_bid && !isC2SAdDone) {
            LogcatUtil.d("YdSDK-Manager","Wait for c2s bidding results");
            return;
        }
        if (has_sdk_bid && !sdkBidRetrun) {
            LogcatUtil.d("YdSDK-Manager","Wait for s2s bidding results");
            return;
        }
        if (has_api_bid && !apiBidRetrun) {
            LogcatUtil.d("YdSDK-Manager","Wait for api bidding results");
            return;
        }
        if (!isWaterfallDone) {
            LogcatUtil.d("YdSDK-Manager","Wait for waterfall flow results");
            // While the waterfall is pending, this call gives the deferred strategy its chance to
            // start it once the bids are in.
            checkWaterFallData();
            return;
        }
        if (isCallback) {
            LogcatUtil.d("YdSDK-Manager","It's already been called back");
            return;
        }
        /** 竞价成功取消定时器 */
        requestPreloadAdOnce();
        isCallback = true;
        // The layer, C2S and overall timers are dropped once a result is committed; REQ_NEXT and
        // the bottom timer are left pending.
        if (timeHandle != null) {
            timeHandle.removeMessages(REQ_TIME_OUT);
            timeHandle.removeMessages(REQ_C2S_BID_TIME_OUT);
            timeHandle.removeMessages(REQ_ALL_TIME_OUT);
        }
        // is_black sources are skipped, and the highest bidfloor wins. On a tie, API-bid sources
        // go to the front, and the lowest sequence is chosen below.
        int topPrice = -1;
        List<AdSource> sdkTopList = new ArrayList<>();
        for (AdSource source : successAds.keySet()) {
            if (source.is_black == 1) {
                continue;
            }
            if (topPrice == -1) {
                topPrice = source.bidfloor;
                sdkTopList.add(source);
            } else {
                if (topPrice == source.bidfloor) {
                    if (source.isApiBidAd) {
                        sdkTopList.add(0, source);
                    } else {
                        sdkTopList.add(source);
                    }
                } else {
                    if (source.bidfloor > topPrice) {
                        sdkTopList.clear();
                        sdkTopList.add(source);
                        topPrice = source.bidfloor;
                    }
                }
            }
        }
        LogcatUtil.d("YdSDK-Manager","Ads广告数量:" + sdkTopList.size());
        int c2sPrice = c2sBidResult();
        if (sdkTopList.size() == 1) {
            // The waterfall ad wins ties against the C2S top price. When the C2S ad wins, the
            // waterfall floor becomes the second price if it is higher: a waterfall floor of 500
            // against a C2S bid of 700 shows the C2S ad with a second price of at least 500.
            if (sdkTopList.get(0).bidfloor >= c2sPrice) {
                adViewAdapter = successAds.get(sdkTopList.get(0));
                callBackLoadAd(sdkTopList.get(0));
            } else {
                if (sdkTopList.get(0).bidfloor > c2sSecondPrice) {
                    c2sSecondPrice = sdkTopList.get(0).bidfloor;
                    c2sSecondAdvId = sdkTopList.get(0).adv_id;
                }
                adViewAdapter = c2sSuccessAds.get(c2sResultAds.get(0));
                callBackLoadAd(c2sResultAds.get(0));
            }
        } else if (sdkTopList.size() > 1) {
            AdSource nextAdSource = null;
            int nextAdSequence = 10000;
            for (AdSource source : sdkTopList) {
                if (nextAdSequence > source.sequence) {
                    nextAdSequence = source.sequence;
                    nextAdSource = source;
                }
            }
            if (nextAdSource != null) {
                if (nextAdSource.bidfloor >= c2sPrice) {
                    adViewAdapter = successAds.get(nextAdSource);
                    callBackLoadAd(nextAdSource);
                } else {
                    if (nextAdSource.bidfloor > c2sSecondPrice) {
                        c2sSecondPrice = nextAdSource.bidfloor;
                        c2sSecondAdvId = nextAdSource.adv_id;
                    }
                    adViewAdapter = c2sSuccessAds.get(c2sResultAds.get(0));
                    callBackLoadAd(c2sResultAds.get(0));
                }
            } else {
                mAdapterGenerator.onLoadFailed(new YdError(20401, "No available ads found"));
            }
        } else {
            // No eligible waterfall ad: a C2S winner comes first, then bottom ads, then the best
            // is_black source.
            if (c2sPrice > 0) {
                adViewAdapter = c2sSuccessAds.get(c2sResultAds.get(0));
                callBackLoadAd(c2sResultAds.get(0));
                return;
            }
            if (has_bottom_ad) {
                isShowBottomAd = true;
                disposeBottomAd();
                return;
            }
            AdSource cycleAdSource = null;
            double maxPrice = 0;
            AdapterAPI cycleAdapter = null;
            for (AdSource source : successAds.keySet()) {
                if (source.is_black == 1 && (adViewAdapter == null || adViewAdapter.getAdSource() != source)) {
                    if (source.bidfloor > maxPrice) {
                        maxPrice = source.bidfloor;
                        cycleAdapter = successAds.get(source);
                        cycleAdSource = source;
                    }
                }
            }
            for (AdSource source : c2sSuccessAds.keySet()) {
                if (source.is_black == 1 && (adViewAdapter == null || adViewAdapter.getAdSource() != source)) {
                    if (source.bidfloor > maxPrice) {
                        maxPrice = source.bidfloor;
                        cycleAdapter = c2sSuccessAds.get(source);
                        cycleAdSource = source;
                    }
                }
            }

            if (cycleAdapter != null) {
                adViewAdapter = cycleAdapter;
                callBackLoadAd(cycleAdSource);
                return;
            } else {
                // Cache mode already shows an ad, and preload mode has no viewer, so neither
                // reports this failure.
                if (!isCacheMode && !isPreloadMode) {
                    mAdapterGenerator.onLoadFailed(new YdError(20401, "load ad list is null"));
                }
            }
        }
        // The C2S, bottom and is_black branches return before this, so for them successAds is kept
        // and the reports are flushed later.
        successAds.clear();
        if (isPreloadMode && preloadDoneCallback != null) {
            preloadDoneCallback.preloadDone();
        }
        mergeReportMsg();
    }

    /**
     * c2s竞价结果
     */
    public int c2sBidResult() {
        // Highest getAdvPrice among non-black C2S successes. Equal prices are collected together.
        // When a new leader appears, the old leader's price and id become the second price: for
        // prices 400, 700 and 550 in map order, the top is 700 and the second is 400. Returns -1
        // when there is none.
        if (has_c2s_bid && c2sSuccessAds.size() > 0) {
            int topPrice = -1;
            for (AdSource source : c2sSuccessAds.keySet()) {
                if (source.is_black == 1) {
                    continue;
                }
                if (topPrice == -1) {
                    topPrice = source.getAdvPrice();
                    c2sResultAds.add(source);
                } else {
                    if (topPrice == source.getAdvPrice()) {
                        c2sResultAds.add(source);
                    } else {
                        if (source.getAdvPrice() > topPrice) {
                            c2sSecondPrice = topPrice;
                            c2sSecondAdvId = c2sResultAds.get(0).adv_id;
                            topPrice = source.getAdvPrice();
                            c2sResultAds.clear();
                            c2sResultAds.add(source);
                        }
                    }
                }
            }
            if (c2sResultAds.size() > 0) {
                return c2sResultAds.get(0).getAdvPrice();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public void retrunBottomResult() {
        // When the bottom failures and finishes add up to the number of bottom sources, the bottom
        // window closes early. A bottom fallback that is already waiting is settled now.
        if (adSaasPlace != null && has_bottom_ad) {
            if (bottomFailNum + bottomFinishNum == adSaasPlace.bottom_ad_sources.size()) {
                LogcatUtil.d("YdSDK-Manager","兜底广告全部返回结果," + isShowBottomAd);
                isBottomAdDone = true;
                if (isShowBottomAd) {
                    disposeBottomAd();
                }
            }
        }
    }

    /**
     * 获取下一层请求的广告列表
     */
    public synchronized List<AdSource> getRation(AdPlace adSaasPlace) {
        // Removes the next layer's sources from the head of ad_sources. With 7 sources and a
        // request_num of 3, the calls take 3, 3 and then the last 1, which also sets
        // isLastHierarchy. Each taken source lowers the tracked floor, and the very first source
        // of the request gets isTop.
        if (adSaasPlace == null) {
            return new ArrayList<>();
        }
        if (adSaasPlace.ad_sources.size() <= adSaasPlace.request_num) {
            isLastHierarchy = true;
            List<AdSource> layerSources = new ArrayList<>();
            // Last layer: every remaining source carries the remaining count in sumNum, and the
            // list is emptied, so the next call returns nothing.
            for (int i = 0; i < adSaasPlace.ad_sources.size(); i++) {
                if (i == 0 && !isSetTop) {
                    adSaasPlace.ad_sources.get(i).isTop = true;
                    isSetTop = true;
                }
                adSaasPlace.ad_sources.get(i).sumNum = adSaasPlace.ad_sources.size();
                setCurrentPriceFloor(adSaasPlace.ad_sources.get(i).bidfloor);
                layerSources.add(adSaasPlace.ad_sources.get(i));
            }
            adSaasPlace.ad_sources.clear();
            this.adSaasPlace = adSaasPlace;
            return layerSources;
        } else {
            List<AdSource> layerSources = new ArrayList<>();
            // Full layer: it always takes index 0 and removes it, so the loop walks down the head
            // of the list, and each source carries request_num as sumNum.
            for (int i = 0; i < adSaasPlace.request_num; i++) {
                if (i == 0 && !isSetTop) {
                    adSaasPlace.ad_sources.get(i).isTop = true;
                    isSetTop = true;
                }
                setCurrentPriceFloor(adSaasPlace.ad_sources.get(0).bidfloor);
                adSaasPlace.ad_sources.get(0).sumNum = adSaasPlace.request_num;
                layerSources.add(adSaasPlace.ad_sources.get(0));
                adSaasPlace.ad_sources.remove(0);
            }
            this.adSaasPlace = adSaasPlace;
            return layerSources;
        }
    }

    /**
     * 加载失败回调
     */
    public void onAdFailed(YdError error) {
        // Passes the error straight on; no flags change and no reports are flushed.
        mAdapterGenerator.onLoadFailed(error);
    }

    /**
     * Destroys the shown adapter and every stored candidate the cache did not take, then drops
     * every pending message and nulls the handler so late timers and helpers do nothing. It
     * flushes reports last.
     */
    public void destroy() {
        try {
            if (adViewAdapter != null) {
                adViewAdapter.destroy();
            }
            // Adapters handed to the cache are the cache's now; each other adapter is destroyed once.
            for (Map.Entry<AdSource, AdapterAPI> entry : successAds.entrySet()) {
                if (!entry.getKey().isCacheAd && entry.getValue() != adViewAdapter) {
                    entry.getValue().destroy();
                }
            }
            for (Map.Entry<AdSource, AdapterAPI> entry : allSuccessAds.entrySet()) {
                if (!entry.getKey().isCacheAd && entry.getValue() != adViewAdapter && !successAds.containsKey(entry.getKey())) {
                    entry.getValue().destroy();
                }
            }
            adViewAdapter = null;
            if (timeHandle != null) {
                timeHandle.removeCallbacksAndMessages(null);
                timeHandle = null;
            }
            mergeReportMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验重新申请次数
     */
    public boolean changeReRequestCount() {
        // Uses one re-request from the budget, clearing all state and cancelling timers. It
        // returns false once the budget is spent, which also clears the re-request flag.
        if (needReRequestCount > 0) {
            needReRequestCount--;
            /**重新请求*/
            resetData();
            isReRequest = true;
            return true;
        } else {
            needReRequestCount = 0;
            isReRequest = false;
            return false;
        }
    }

    /**
     * 是否进入了重新请求的流程
     */
    public boolean isReRequest() {
        // True only between a call to changeReRequestCount that used a retry and the next one that
        // finds none left.
        return isReRequest;
    }

    /**
     * 竞价结果回传
     */
    public void biddingResultUpload(boolean isWin, int price, int secondPrice) {
        // Sends an outcome reported from outside to the shown adapter, if that adapter takes bid
        // results, with the second advertiser id fixed at 0.
        if (adViewAdapter != null && adViewAdapter instanceof BiddingResult) {
            ((BiddingResult) adViewAdapter).biddingResult(isWin, price, secondPrice, 0);
        }
    }
}

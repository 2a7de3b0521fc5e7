/*
 * Builds and sends the SDK's analytics reports over HTTP. Each report gathers fields from an
 * AdSource, a list of them or a list of error records, plus device and app info, into a
 * JSONObject. It AES-encrypts the JSON text and appends it as the e query parameter of a GET URL
 * on the report host. Per-ad reports go through doRequest, which builds and sends on the thread
 * pool; list, error and full-chain reports are built on the caller's thread and passed straight to
 * requestUrl. The singleton's only instance state is initReportStatus, which guards reportSDKInit;
 * that call also applies the init response (app list, preload places, cache positions, resource
 * downloads).
 */
package com.fl.saas.base.rest;

import android.os.Build;
import android.text.TextUtils;

import com.fl.saas.base.BuildConfig;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.cache.PreloadHelper;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.saas.bean.PreAdPlace;
import com.fl.saas.common.util.JSONUtil;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.http.NetDataUtils;
import com.fl.saas.config.utils.AesUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.OaidUtils;
import com.fl.saas.config.utils.net.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {
    //SDK初始化上报状态
    private int initReportStatus = INIT_REP_INIT;
    /**
     * States of the init report: -1 after a failed request, 0 before any attempt, 1 while a
     * request is in flight, 2 after a success callback. Only 1 and 2 block reportSDKInit, so a
     * failed attempt can be retried by calling it again.
     */
    private final static int INIT_REP_FAILED = -1;
    private final static int INIT_REP_INIT = 0;
    private final static int INIT_REP_ING = 1;
    private final static int INIT_REP_FINISH = 2;

    /**
     * volatile so a thread passing the unsynchronized first check in getInstance sees a fully
     * built instance.
     */
    private static volatile ReportHelper sInstance;

    /**
     * Lazily creates the one instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static ReportHelper getInstance() {
        if (sInstance == null) {
            synchronized (ReportHelper.class) {
                if (sInstance == null) {
                    sInstance = new ReportHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps a numeric report type to its URL builder: 0 request, 1 display, 2 click, 5 response, 8
     * SDK request, 9 request-show, 10 C2S bidding. Each public report method passes one fixed
     * code. A null source is dropped with no log.
     */
    private synchronized void doRequest(int type, AdSource source) {
        if (source == null) {
            return;
        }
        // For a source with isApiBidAd, every type except 9 returns here. For example, reportClick
        // on such a source sends nothing, while reportRequestShow still sends.
        if (source.isApiBidAd && 9 != type) { //只有展示上报要走
            return;
        }
        // The URL is built inside the pool task, so device info, app info and the boot clock
        // behind cost_time are read when the task runs, not when the report method was called. The
        // method's lock is released as soon as the task is queued.
        ThreadPoolManager.getInstance().addTask(() -> {
            // A code not matched below leaves req_url empty, and that empty string is still passed
            // to requestUrl.
            String req_url = "";
            if (type == 0) {
                req_url = getRequestUrl(source);
            } else if (1 == type) {
                req_url = getDisplayUrl(source);
            } else if (5 == type) {
                req_url = getResponseUrl(source);
            } else if (2 == type) {
                req_url = getClickUrl(source);
            } else if (8 == type) {
                req_url = getSdkRequestUrl(source);
            } else if (9 == type) {
                req_url = getRequestShowUrl(source);
            } else if (10 == type) {
                req_url = getRequestC2SBiddingUrl(source);
            }

            requestUrl(req_url);
        });
    }

    /**
     * Shared sender for doRequest and the list, error and full-chain reports. It issues a GET,
     * ignores the response body, only logs failures and never retries.
     */
    private synchronized void requestUrl(String req_url) {
        AdHttpUtils.getInstance().doGet(req_url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                return;
            }

            @Override
            public void onJump(String url) {
            }

            @Override
            public void onError(Exception e) {
                LogcatUtil.d("YdSDk-doRequest", "上报失败:" + e.toString());
            }
        });
    }

    //请求上报 可以通过 e 进行解密
    private String getRequestUrl(AdSource source) {
        //组装参数
        JSONObject json = new JSONObject();
        // Request report: ids and targeting fields of the source plus cost_time, the time since
        // source.reqTime on the DeviceUtil boot clock. For example, a boot time of 12000 and a
        // reqTime of 11500 give 500. putOpt skips null values, so missing ids are simply absent
        // from the payload.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/adv_request?e=" + value + "&place_id=" + source.place_id;
    }


    //展示回调 可以通过 e 进行解密
    private String getDisplayUrl(AdSource source) {

        //组装参数
        JSONObject json = new JSONObject();
        // Impression payload, the fullest per-ad one. It adds the creative id, the cache flag and
        // two price fields, and for API ads also the ad's ctype, title and description.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            json.putOpt("creative_id", source.creative_id);
            json.putOpt("is_cached", source.isCacheAd ? 1 : 0);
            // price comes from getAdvPrice(), while adv_price uses the raw price with a bidfloor
            // fallback. With price 0 and bidfloor 5, adv_price is 5. Any positive price wins, even
            // one below the floor.
            json.putOpt("price", source.getAdvPrice());
            if (source.price > 0) {
                json.putOpt("adv_price", source.price);
            } else {
                json.putOpt("adv_price", source.bidfloor);
            }
            json.putOpt("time", source.responseTime);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            if (source.isApiAd) {
                json.putOpt("ctype", source.getCtype());
                json.putOpt("title", source.getTitle());
                json.putOpt("desc", source.getDesc());
            }
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);

            json.putOpt("public_ad_pool", source.adPool);//公共广告池标签
            //public_ad_pool广告池标签为0时，不传下面三个（global_place_id、global_group_id、global_test_id）参数
            if (!"0".equals(source.adPool)) {
                json.putOpt("global_place_id", source.global_place_id);
                json.putOpt("global_group_id", source.global_group_id);
                json.putOpt("global_test_id", source.global_test_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/impress?e=" + value + "&place_id=" + source.place_id;
    }

    //C2S竞价上报 可以通过 e 进行解密
    private String getRequestC2SBiddingUrl(AdSource source) {

        //组装参数
        JSONObject json = new JSONObject();
        // Bidding result payload, sent to bid_response. price falls back to bidfloor when
        // source.price is zero or negative. The extra Throwable catch means any runtime failure
        // while filling the payload still yields a URL carrying the fields put before it.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            if (source.price > 0) {
                json.putOpt("price", source.price);
            } else {
                json.putOpt("price", source.bidfloor);
            }
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/bid_response?e=" + value + "&place_id=" + source.place_id;
    }


    //Request BID展示回调 可以通过 e 进行解密
    private String getRequestShowUrl(AdSource source) {
        //组装参数
        JSONObject json = new JSONObject();
        // Same field set as the C2S bidding payload, but sent to trigger_impress. This is the only
        // per-ad report that doRequest lets through for API bid ads.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            if (source.price > 0) {
                json.putOpt("price", source.price);
            } else {
                json.putOpt("price", source.bidfloor);
            }
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/trigger_impress?e=" + value + "&place_id=" + source.place_id;
    }

    //点击回调 可以通过 e 进行解密
    private String getClickUrl(AdSource source) {
        //组装参数
        JSONObject json = new JSONObject();
        // Click payload: no price fields, but the creative id and the same public ad pool rule as
        // the impression report.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            json.putOpt("creative_id", source.creative_id);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);

            json.putOpt("public_ad_pool", source.adPool);//公共广告池标签
            //public_ad_pool广告池标签为0时，不传下面三个（global_place_id、global_group_id、global_test_id）参数
            if (!"0".equals(source.adPool)) {
                json.putOpt("global_place_id", source.global_place_id);
                json.putOpt("global_group_id", source.global_group_id);
                json.putOpt("global_test_id", source.global_test_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/click?e=" + value + "&place_id=" + source.place_id;
    }

    private String getErrorUrl(
            String reqId,
            String placeId,
            String groupId,
            String reqTestId,
            List<ErrorInfo> errorInfoList,
            String trackId,
            long costTime
    ) {
        // One payload covers every failed source of a load. The shared ids come from the
        // parameters, and each ErrorInfo becomes one element of error_info with its own adv_id,
        // tagid and code. cost_time is the caller's value, not computed here.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", reqId);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", placeId);
            json.putOpt("group_id", groupId);
            json.putOpt("test_id", reqTestId);
            json.putOpt("track_id", trackId);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            JSONArray infoArray = new JSONArray();
            for (ErrorInfo errorInfo : errorInfoList) {
                JSONObject infoJson = new JSONObject();
                infoJson.putOpt("adv_id", errorInfo.adv_id);
                infoJson.putOpt("tagid", errorInfo.tagid);
                int code = errorInfo.code;
                // Code 20412 is replaced by errorInfo.errorType before any reason suffix is added,
                // so the server sees the errorType value in its place.
                if (code == 20412) { //错误码20412时改报errorType
                    code = errorInfo.errorType;
                }
                //adv_id为1时，从msg中解析reason并拼接到code后
                if ("1".equals(errorInfo.adv_id)
                        && !TextUtils.isEmpty(errorInfo.msg)
                        && errorInfo.msg.contains("reason:")
                        && errorInfo.msg.contains("message:")
                        && errorInfo.msg.indexOf("message:") > 0) {
                    // For adv_id "1" with a message holding both markers, the text between
                    // "reason:" (7 characters skipped) and "message:" is trimmed and parsed as an
                    // int, then appended to the code. For example, code 100 with msg "reason: 3
                    // message: x" sends the string "100_3". A reason of 0, or one that is not a
                    // number, sends plain 100 as a number.
                    int reasonStart = errorInfo.msg.indexOf("reason:") + 7;
                    int messageStart = errorInfo.msg.indexOf("message:");
                    String reason = errorInfo.msg.substring(reasonStart, messageStart);
                    try {
                        int reasonCode = Integer.parseInt(reason.trim());
                        if (reasonCode == 0) {
                            infoJson.putOpt("code", code);
                        } else {
                            infoJson.putOpt("code", code + "_" + reasonCode);
                        }

                    } catch (NumberFormatException e) {
                        infoJson.putOpt("code", code);
                    }

                } else {
                    infoJson.putOpt("code", code);
                }
                infoArray.put(infoJson);
            }
            json.putOpt("error_info", infoArray);
            json.putOpt("cost_time", costTime);//占位开始到现在的时间
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密
        String value = AesUtils.encrypt(json.toString());
        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/error_response2?e=" + value + "&place_id=" + placeId;
    }

    //SDK请求上报
    private String getSdkRequestUrl(AdSource source) {
        //组装参数
        JSONObject json = new JSONObject();
        // SDK request payload, sent to traffic_request. It uses the precomputed source.cost_time
        // rather than the boot clock, and adds is_proload from getPreLoadStr().
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("is_proload", source.getPreLoadStr());
            json.putOpt("cost_time", source.cost_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/traffic_request?e=" + value + "&place_id=" + source.place_id;
    }

    //广告响应全链路
    private String getAdFullUrl(AdSource source, long full_chain_time) {
        //组装参数
        JSONObject json = new JSONObject();
        // Full-chain payload: sends responseTime as both time and cost_time, and the caller's
        // full_chain_time as traffic_resp_time. price here comes from getPrice() with no bidfloor
        // fallback.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            json.putOpt("price", source.getPrice());
            json.putOpt("time", source.responseTime);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("is_proload", source.getPreLoadStr());
            json.put("traffic_resp_time", full_chain_time);

            json.putOpt("cost_time", source.responseTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/traffic_response?e=" + value + "&place_id=" + source.place_id;
    }

    //响应上报 可以通过 e 进行解密
    private String getResponseUrl(AdSource source) {
        //组装参数
        JSONObject json = new JSONObject();
        // Response payload: the request report's fields plus responseTime and price, with the same
        // bidfloor fallback when price is not positive.
        try {
            json.putOpt("id", source.req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.place_id);
            json.putOpt("group_id", source.group_id);
            json.putOpt("adv_id", source.adv_id);
            json.putOpt("tagid", source.tagid);
            json.putOpt("test_id", source.test_id);
            json.putOpt("track_id", source.track_id);
            if (source.price > 0) {
                json.putOpt("price", source.price);
            } else {
                json.putOpt("price", source.bidfloor);
            }
            json.putOpt("time", source.responseTime);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("cost_time", DeviceUtil.getBootTime() - source.reqTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/adv_response?e=" + value + "&place_id=" + source.place_id;
    }

    //初始化上报
    private String getSDKInitUrl() {
        // Init payload: version, app, device and the app-list flag, plus customMap wrapped as
        // user_defined when it is set. Unlike the other reports, no place_id is appended to the
        // URL.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("is_applist", DeviceUtil.isAppList());
            if (DeviceUtil.customMap != null) {
                JSONObject customObj = new JSONObject(DeviceUtil.customMap);
                json.putOpt("user_defined", customObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/newInitialization?e=" + value;
    }

    //多前聚合返回响应
    private String getResponseUrl(List<AdSource> source) {

        // Top-level ids are taken from the first element only, so the list is treated as one load;
        // every element then adds an entry through getAdvInfoJsonArray. An empty list would throw
        // at the URL line, which sits outside the try; reportResponseList returns early on empty
        // input.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", source.get(0).req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.get(0).place_id);
            json.putOpt("group_id", source.get(0).group_id);
            json.putOpt("test_id", source.get(0).test_id);
            json.putOpt("track_id", source.get(0).track_id);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("adv_info_list", getAdvInfoJsonArray(source));

        } catch (Exception e) {
            e.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/adv_response_merge_info?e=" + value + "&place_id=" + source.get(0).place_id;
    }

    //多前聚合请求上报
    private String getRequestUrl(List<AdSource> source) {
        // Same shape and the same non-empty precondition as the merged response payload, but sent
        // to adv_request_merge_info; reportRequestList does the empty check.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", source.get(0).req_id);
            json.putOpt("version", BuildConfig.SDK_VERSION_VALUE);
            json.putOpt("place_id", source.get(0).place_id);
            json.putOpt("group_id", source.get(0).group_id);
            json.putOpt("test_id", source.get(0).test_id);
            json.putOpt("track_id", source.get(0).track_id);
            json.putOpt("device", DeviceUtil.getDeviceInfo());
            json.putOpt("app", DeviceUtil.getAppInfo());
            json.putOpt("adv_info_list", getAdvInfoJsonArray(source));
        } catch (Exception e) {
            e.printStackTrace();
        }


        //加密
        String value = AesUtils.encrypt(json.toString());

        //请求地址组合
        return BuildConfig.HOST_REPORT + "log/adv_request_merge_info?e=" + value + "&place_id=" + source.get(0).place_id;
    }

    //循环组装多前聚合信息
    private JSONArray getAdvInfoJsonArray(List<AdSource> source) throws JSONException {
        // One entry per source, in list order. The key here is tag_id, while other payloads use
        // tagid. price has the usual bidfloor fallback. A JSONException propagates to the caller's
        // catch, so adv_info_list is then left out entirely.
        JSONArray requestArray = new JSONArray();
        for (AdSource adSource : source) {
            JSONObject requestJson = new JSONObject();
            requestJson.putOpt("adv_id", adSource.adv_id);
            requestJson.putOpt("tag_id", adSource.tagid);
            requestJson.putOpt("time", adSource.responseTime);
            requestJson.putOpt("cost_time", adSource.cost_time);
            if (adSource.price > 0) {
                requestJson.putOpt("price", adSource.price);
            } else {
                requestJson.putOpt("price", adSource.bidfloor);
            }
            requestArray.put(requestJson);
        }
        return requestArray;
    }


    /**
     * 初始化上报
     */
    public synchronized void reportSDKInit() {
        // Status is set to in-flight inside the lock but changed by the async callbacks. A call
        // made while a request is in flight, or after a success, returns at once; a call after a
        // failure runs again.
        if (initReportStatus == INIT_REP_ING
                || initReportStatus == INIT_REP_FINISH) {
            return;
        }
        initReportStatus = INIT_REP_ING;
        //上报前初始化OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // OAID setup runs only on API level 21 and above, and happens before the payload is
            // built.
            OaidUtils.init();
        }

        //检测是否有加速度传感器
        if (DeviceUtil.isCanUseSensor) {
            // The sensor check runs only when isCanUseSensor is set; otherwise
            // deviceHasAccelerometerSensor keeps whatever value it already had.
            DeviceUtil.deviceHasAccelerometerSensor = DeviceUtil.checkAccelerometerSensor(DeviceUtil.getContext());
        }
        String req_url = getSDKInitUrl();

        AdHttpUtils.getInstance().doGet(req_url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                // Marked finished on every success callback, before parsing. An empty body or a
                // parse error therefore still counts as done and blocks later init reports.
                initReportStatus = INIT_REP_FINISH;
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    // A null result from parseResponseNew skips all the response handling below.
                    JSONObject jsonObject = NetDataUtils.parseResponseNew(data);
                    if (jsonObject != null) {
                        // 获取APP列表-是否开启
                        JSONArray app_list = jsonObject.optJSONArray("app_list");
                        if (app_list != null) {
                            // The app list is replaced only when the key is present; when it is
                            // absent, the previous value stays.
                            DeviceUtil.appList = app_list;
                        }

                        // 获取预加载配置
                        JSONArray configList = jsonObject.optJSONArray("public_config_list");
                        if (configList != null && configList.length() > 0) {
                            LogcatUtil.d("YdSDK-Preload", "configList:" + configList.length());
                            List<PreAdPlace> adPlaces = new ArrayList<>();
                            for (int i = 0; i < configList.length(); i++) {
                                // Entries with no place_id, or with position 0 (also optInt's
                                // result when the key is missing), are skipped. The rest are
                                // parsed by ConfigHelper.handleData, keep their raw JSON via
                                // setSourceStr and are wrapped with their position. An exception
                                // here jumps to the outer catch and skips every later step.
                                String place_id = configList.optJSONObject(i).optString("place_id");
                                int position = configList.optJSONObject(i).optInt("position");
                                if (TextUtils.isEmpty(place_id) || position == 0) {
                                    continue;
                                }
                                JSONObject json = configList.optJSONObject(i);
                                AdPlace adPlace = ConfigHelper.getInstance().handleData(json, "", place_id);
                                if (adPlace != null) {
                                    adPlace.setSourceStr(json.toString());
                                    adPlaces.add(PreAdPlace.create(position, adPlace));
                                }
                            }
                            LogcatUtil.d("YdSDK-Preload", "preload adPlaces:" + adPlaces.size());
                            if (!adPlaces.isEmpty()) {
                                // Parsed places go to PreloadHelper as a single batch, and only
                                // when at least one parsed.
                                PreloadHelper.getInstance().addAdPlace(adPlaces);
                            }
                        }

                        //获取全局插屏缓存ID
                        String global_cache_position = jsonObject.optString("global_cache_position");
                        if (!TextUtils.isEmpty(global_cache_position)) {
                            // The value is split on commas with no trimming: "3,5" gives
                            // ["3","5"], but "3, 5" gives ["3"," 5"].
                            String[] globalCachePositions = global_cache_position.split(",");
                            AdCacheManager.getInstance().setGlobalCachePosition(globalCachePositions);
                        }
                        List<String> downUrlList = new ArrayList<>();
                        // Server image URLs are queued only while the rain cache is empty. The
                        // task below always appends five fixed animation URLs, so the download
                        // list is never empty.
                        if (PreResManager.isRainRedCacheEmpty()) {
                            JSONArray urlArray = jsonObject.optJSONArray("img_url_list");
                            if (urlArray != null) {
                                for (int i = 0; i < urlArray.length(); i++) {
                                    downUrlList.add(urlArray.optString(i));
                                }
                            }
                        }

                        //下载金币动画
                        ThreadPoolManager.getInstance().addTask(() -> {
                            //固定的金币动画地址
                            downUrlList.add("https://cdn.example/imgs/yd_saas_icon_rain_1.webp");
                            downUrlList.add("https://cdn.example/imgs/yd_saas_icon_rain_2.webp");
                            downUrlList.add("https://cdn.example/imgs/yd_saas_icon_rain_3.webp");
                            downUrlList.add("https://cdn.example/imgs/yd_saas_icon_rain_4.webp");
                            downUrlList.add("https://cdn.example/imgs/yd_saas_icon_rain_5.webp");
                            // handleDownload receives the server URLs first, then the fixed ones.
                            // The list is filled on a pool thread after this callback has moved
                            // on.
                            PreResManager.handleDownload("RainRed", downUrlList);
                        });
                        //素材广告
                        List<String> materialAdvIdList = JSONUtil.jsonArrayToList(jsonObject.optJSONArray("adv_id_list"),
                                obj -> (obj instanceof String) ? (String) obj : null);
                        // The converter maps non-string array elements to null; the resulting list
                        // is passed to setMaterialAdv as is.
                        DeviceUtil.setMaterialAdv(materialAdvIdList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onJump(String url) {
            }

            @Override
            public void onError(Exception e) {
                LogcatUtil.d("YdSDk-Preload", "上报失败:" + e.toString());
                // The failed state lets the next reportSDKInit call start a new attempt.
                initReportStatus = INIT_REP_FAILED;
            }
        });
    }

    public synchronized void reportResponse(AdSource source) {
        // Response report through doRequest (type 5), so it is skipped for API bid ads.
        doRequest(5, source);
    }

    public synchronized void reportRequestAd(AdSource source) {
        // SDK request report (type 8) through doRequest.
        doRequest(8, source);
    }

    public synchronized void reportFullAd(AdSource source, long full_chain_time) {
        // Bypasses doRequest: no null check, no isApiBidAd filter, and the URL is built on the
        // caller's thread.
        requestUrl(getAdFullUrl(source, full_chain_time));
    }

    /**
     * C2S方式上报竞价结果
     */
    public synchronized void reportC2SBiddingAd(AdSource source) {
        // C2S bidding report (type 10) through doRequest; it is dropped for API bid ads.
        doRequest(10, source);
    }

    /**
     * S2S竞价
     */
    public synchronized void reportSDKBidding(JSONObject jsonObject) {
        // S2S notice uses POST with the encrypted JSON as the body instead of an e query
        // parameter. The caller's object, such as one from reqBidJson, is sent unchanged.
        AdHttpUtils.getInstance().doPost(BuildConfig.HOST_REPORT + "log/s2s_bidding_notice2", AesUtils.encrypt(jsonObject.toString()), new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                return;
            }

            @Override
            public void onJump(String url) {

            }

            @Override
            public void onError(Exception e) {
                LogcatUtil.d("YdSDk-doRequest", "s2s上报失败:" + e.toString());
            }
        });
    }

    /**
     * 填充失败上报，列表为空时不上报
     *
     * @param reqId               加载ID
     * @param placeId             广告位ID
     * @param errorInfos          上报数据
     */
    public synchronized void reportFillFail(
            String reqId,
            String placeId,
            String groupId,
            String reqTestId,
            List<ErrorInfo> errorInfos,
            String trackId,
            long costTime
    ) {
        // A null or empty list sends nothing.
        if (errorInfos != null && errorInfos.size() > 0) {
            requestUrl(getErrorUrl(reqId, placeId, groupId, reqTestId, errorInfos, trackId, costTime));
        }
    }

    public synchronized void reportRequestShow( AdSource source) {
        // Type 9 through doRequest, the one per-ad report still sent for API bid ads.
        doRequest(9, source);
    }

    public synchronized void reportDisplay(AdSource source) {
        // Impression report (type 1) through doRequest.
        doRequest(1, source);
    }

    public synchronized void reportClick(AdSource source) {
        // Click report (type 2) through doRequest.
        doRequest(2, source);
    }

    public synchronized void reportRequest(AdSource source) {
        // Request report (type 0) through doRequest.
        doRequest(0, source);
    }

    public synchronized void reportResponseList(List<AdSource> data) {
        // The early return keeps the get(0) calls in the merged builder from failing.
        if (data == null || data.isEmpty()) {
            return;
        }
        requestUrl(getResponseUrl(data));
    }

    public synchronized void reportRequestList(List<AdSource> data) {
        // Same guard as reportResponseList, protecting get(0) in the merged request builder.
        if (data == null || data.isEmpty()) {
            return;
        }
        requestUrl(getRequestUrl(data));
    }

    public JSONObject reqBidJson(int advId, int winStatus, String price, String highestLossPrice, String winAdvId, String winUrl, String lossUrl, String tag, long time) {
        // Only builds the JSON, it does not send it. The prices are stored as the strings given.
        // Catching Throwable means a JSONObject is always returned, possibly only partly filled.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("adv_id", advId);
            json.putOpt("is_win", winStatus);//中标状态
            json.putOpt("auction_price", price);//广告出价
            json.putOpt("highest_loss_price", highestLossPrice);//最高落败出价
            json.putOpt("win_adv_id", winAdvId);//获胜方的广告平台
            json.putOpt("nurl", winUrl);//当前渠道的 win_url
            json.putOpt("lurl", lossUrl);//当前渠道的 loss_url
            json.putOpt("tagid", tag);
            json.putOpt("cost_time", time);//耗时

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return json;
    }
}

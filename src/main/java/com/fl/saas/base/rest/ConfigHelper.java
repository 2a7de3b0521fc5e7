/*
 * Fetches a place's config by GET, unwraps the answer with NetDataUtils, and parses it with Gson
 * into an AdPlace whose four source lists are copied and stamped with the place's ids. A
 * successful parse also stores the raw JSON on the place and sends a traffic report with the
 * boot-clock time the request took. handleData is also what AdPlace.cloneObject calls to re-parse
 * that stored JSON, so each clone gets fresh source objects. The helper is a lazily built
 * singleton holding one Gson instance.
 */
package com.fl.saas.base.rest;

import android.net.Uri;
import android.text.TextUtils;

import com.fl.saas.base.BuildConfig;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.http.NetDataUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Fetches the configuration of a place and turns it into an AdPlace.
 */
public class ConfigHelper {
    private static final String TAG = "YdSDK-Config";
    /**
     * Volatile is what makes the double-checked locking in getInstance correct, so no thread sees
     * a half-built instance.
     */
    private static volatile ConfigHelper sInstance;
    private final Gson gson = new Gson();

    /**
     * The source of the ad shown last.
     */
    public AdSource adSource;

    public static ConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (ConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new ConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the server for the place and reports the traffic request. The callback gets null when
     * the server knows no such place or cannot be reached.
     */
    public void requestPlace(String placeId, Consumer<AdPlace> callback) {
        // The id is made before the request so the same value goes into the URL and, because
        // handleData prefers a non-empty reqId, into the parsed place.
        String reqId = DeviceUtil.getReqID(placeId);
        // Boot-clock start. The reported cost is the later boot time minus this, cast to int; for
        // example 5000 and 5320 give 320.
        long startTime = DeviceUtil.getBootTime();
        // Place id and app id are URL-encoded; reqId is 32 hex characters from getReqID and needs
        // no encoding.
        String url = BuildConfig.HOST_CONFIG + "config?place_id=" + Uri.encode(placeId)
                + "&app_id=" + Uri.encode(DeviceUtil.getAppId()) + "&req_id=" + reqId;
        AdHttpUtils.getInstance().doGet(url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                // Null when the answer's code is not 0, the text is not JSON or data is missing;
                // the callback then gets null.
                JSONObject json = NetDataUtils.parseResponseNew(data);
                AdPlace adPlace = json == null ? null : handleData(json, reqId, placeId);
                if (adPlace != null) {
                    // Keeps the data object's text so cloneObject can re-parse it later.
                    adPlace.setSourceStr(json.toString());
                    sdkTrafficReq(adPlace.req_id, adPlace.place_id, adPlace.group_id, adPlace.test_id,
                            adPlace.track_id, false, (int) (DeviceUtil.getBootTime() - startTime));
                }
                // Runs on the main thread, because AdHttpUtils posts every listener call there.
                callback.accept(adPlace);
            }

            @Override
            public void onJump(String url) {
                // Redirects are not followed by the request, so a 3xx answer counts as a failed
                // lookup.
                callback.accept(null);
            }

            @Override
            public void onError(Exception e) {
                LogcatUtil.d(TAG, "config request failed:" + e);
                callback.accept(null);
            }
        });
    }

    /**
     * Parses a place; its sources take the place's ids. An empty reqId keeps the id the JSON has,
     * or makes a new one.
     */
    public AdPlace handleData(JSONObject json, String reqId, String placeId) {
        try {
            // Gson maps JSON keys directly onto the public field names of AdPlace.
            AdPlace adPlace = gson.fromJson(json.toString(), AdPlace.class);
            if (adPlace == null) {
                return null;
            }
            if (TextUtils.isEmpty(adPlace.place_id)) {
                adPlace.place_id = placeId;
            }
            // Order of precedence for req_id: a non-empty argument, then the id in the JSON, then
            // a newly generated one.
            if (!TextUtils.isEmpty(reqId)) {
                adPlace.req_id = reqId;
            } else if (TextUtils.isEmpty(adPlace.req_id)) {
                adPlace.req_id = DeviceUtil.getReqID(placeId);
            }
            // track_id falls back to req_id, so both are set after this step.
            if (TextUtils.isEmpty(adPlace.track_id)) {
                adPlace.track_id = adPlace.req_id;
            }
            // Each list is replaced by a new list that is never null. A missing list becomes
            // empty, which keeps isBidding false for an absent bid_ad_sources.
            adPlace.ad_sources = bindSources(adPlace, adPlace.ad_sources);
            adPlace.bottom_ad_sources = bindSources(adPlace, adPlace.bottom_ad_sources);
            adPlace.c2s_bid_ad_sources = bindSources(adPlace, adPlace.c2s_bid_ad_sources);
            adPlace.bid_ad_sources = bindSources(adPlace, adPlace.bid_ad_sources);
            return adPlace;
        } catch (Exception e) {
            LogcatUtil.d(TAG, "handleData failed:" + e);
            return null;
        }
    }

    private List<AdSource> bindSources(AdPlace adPlace, List<AdSource> sources) {
        // Only the list is copied; the AdSource objects are the same ones and are changed in place
        // below.
        List<AdSource> list = sources == null ? new ArrayList<>() : new ArrayList<>(sources);
        for (AdSource source : list) {
            source.place_id = adPlace.place_id;
            source.group_id = adPlace.group_id;
            source.test_id = adPlace.test_id;
            source.req_id = adPlace.req_id;
            source.track_id = adPlace.track_id;
        }
        return list;
    }

    /**
     * Reports that a place was asked for (traffic_request).
     */
    public void sdkTrafficReq(String reqId, String placeId, String groupId, String testId, String trackId,
                              boolean isPreload, int costTime) {
        // A throwaway AdSource used only to carry the ids, the preload flag and the cost to the
        // report.
        AdSource source = new AdSource();
        source.req_id = reqId;
        source.place_id = placeId;
        source.group_id = groupId;
        source.test_id = testId;
        source.track_id = trackId;
        source.isPreload = isPreload;
        source.cost_time = costTime;
        ReportHelper.getInstance().reportRequestAd(source);
    }
}

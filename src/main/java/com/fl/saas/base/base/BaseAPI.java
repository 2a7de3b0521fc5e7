/*
 * Runs ad requests for one ad type, keyed by a place key and a position that the cache also uses.
 * request fetches the place config, builds a fresh AdViewManager and starts its waterfall. When
 * the place has bid sources, a server-side bid runs alongside the waterfall. The manager calls
 * back into requestAd, onLoadFailed, reportFullAd and the cache methods. Subclasses supply
 * adapters through createAdapter and use takeForShow to hand out a filled adapter once. request
 * resets isShown and isFailedCallBack, so the same manager can be requested again.
 */
package com.fl.saas.base.base;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.BuildConfig;
import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.base.manager.api.AdapterGenerator;
import com.fl.saas.base.manager.api.ManagerAPI;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.http.NetDataUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The manager of one ad: it fetches the place, runs the engine on it, makes the adapters, keeps
 * their cache by its position, and tells its listener of a failure once.
 */
public abstract class BaseAPI<L extends AdViewListener> implements AdapterGenerator, ManagerAPI {
    private static final String TAG = "YdSDK-BaseAPI";

    protected Context context;
    protected String key;
    protected L listener;
    /**
     * The ad-type slot, passed to each AdViewManager and used as the cache key; MixNativeManager
     * passes 10.
     */
    private final int position;
    protected AdViewManager adViewManager;
    /**
     * Set when takeForShow hands out an adapter; isReady stays false from then until the next
     * request.
     */
    protected boolean isShown;
    /**
     * Lets the listener hear of a failure at most once per request or preload.
     */
    private boolean isFailedCallBack;
    /**
     * Boot time of the last request or preload; reportFullAd measures the fill time from it.
     */
    private long reqTime;

    protected BaseAPI(Context context, String key, L listener, int position) {
        this.context = context;
        this.key = key;
        this.listener = listener;
        this.position = position;
    }

    /**
     * The API network's adapter for this ad type.
     */
    protected abstract ApiAdAdapter<L> createAdapter();

    public L getListener() {
        return listener;
    }

    /**
     * Fetches the place, then runs the S2S bid when the place has bid sources, then the engine.
     */
    public void request() {
        // Cleared before the config call, so a reused manager can report a failure and show again.
        isFailedCallBack = false;
        isShown = false;
        reqTime = DeviceUtil.getBootTime();
        ConfigHelper.getInstance().requestPlace(key, adPlace -> {
            // A new manager for each request. The bid callback compares against it to drop wins
            // that arrive after a newer request or after destroy.
            adViewManager = new AdViewManager(this, position);
            adViewManager.setKey(key);
            // The manager is marked before the bid request goes out. The waterfall below starts at
            // once and does not wait for the bid answer.
            if (adPlace != null && adPlace.isBidding()) {
                adViewManager.setHasSdkBid();
                requestSdkBid(adViewManager, adPlace);
            }
            adViewManager.requestSdkAd(adPlace);
        });
    }

    /**
     * The server auctions the bid sources; the winner is requested like any other source.
     */
    private void requestSdkBid(AdViewManager manager, AdPlace adPlace) {
        // The timeout message is queued before the request, so the manager is signalled after
        // client_timeout ms even if the server never answers.
        manager.sendMessageDelayed(AdViewManager.REQ_S2S_BID_TIME_OUT, adPlace.client_timeout);
        JSONObject body = new JSONObject();
        try {
            body.put("place_id", adPlace.place_id);
            JSONArray sources = new JSONArray();
            for (AdSource source : adPlace.bid_ad_sources) {
                sources.put(new JSONObject().put("adv_id", source.adv_id).put("tagid", source.tagid));
            }
            body.put("sources", sources);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdHttpUtils.getInstance().doPost(BuildConfig.HOST_CONFIG + "bid", body.toString(), new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                JSONObject win = NetDataUtils.parseResponseNew(data);
                // The winner must be one of this place's bid sources, matched by tagid. A body the
                // parser rejects, or an unknown tagid, counts as no fill.
                AdSource winner = win == null ? null : findSource(adPlace.bid_ad_sources, win.optString("tagid"));
                if (winner == null) {
                    manager.onSDKBidFailed(new YdError(20401, "sdk bid no fill"));
                    return;
                }
                // The winning price also becomes the floor; a win at 350 sets both price and
                // bidfloor to 350. The win and loss notice URLs are kept on the source.
                winner.price = win.optInt("price");
                winner.bidfloor = winner.price;
                winner.nurl = win.optString("nurl");
                winner.lurl = win.optString("lurl");
                winner.isSDKBidAd = true;
                // A result for a manager that has since been replaced or destroyed is dropped, so
                // it cannot load into the wrong request.
                if (manager == adViewManager) {
                    requestAd(winner);
                }
            }

            @Override
            public void onJump(String url) {
            }

            @Override
            public void onError(Exception e) {
                manager.onSDKBidFailed(new YdError(20401, "sdk bid failed: " + e.getMessage()));
            }
        });
    }

    private static AdSource findSource(List<AdSource> sources, String tagid) {
        for (AdSource source : sources) {
            // The first source with an equal tagid wins.
            if (tagid.equals(source.tagid)) {
                return source;
            }
        }
        return null;
    }

    @Override
    public void preload(BaseBuilder builder, AdPlace adPlace, PreloadDoneCallback callback) {
        // Without a builder, the context from construction is kept, as in MixNativeManager's
        // preload.
        if (builder != null) {
            context = builder.getContext();
        }
        if (adPlace != null) {
            key = adPlace.place_id;
        }
        isFailedCallBack = false;
        reqTime = DeviceUtil.getBootTime();
        adViewManager = new AdViewManager(this, position);
        adViewManager.setKey(key);
        adViewManager.preloadSdkAd(adPlace, callback);
    }

    @Override
    public void requestAd(AdSource source) {
        // Nothing loads after destroy, or before a request or preload has built a manager.
        if (adViewManager == null) {
            return;
        }
        // The source records whether it was loaded in preload mode, read from the manager.
        source.isPreload = adViewManager.isPreloadMode;
        ApiAdAdapter<L> adapter = createAdapter();
        // bind comes before load, so the adapter is tied to this manager before its load starts.
        adapter.bind(this);
        adapter.setContext(context).setAdSource(source).setAdAdapter(adViewManager);
        adapter.load();
    }

    @Override
    public void onLoadFailed(YdError error) {
        // Only the first failure since the last request or preload reaches the listener.
        if (isFailedCallBack) {
            return;
        }
        isFailedCallBack = true;
        LogcatUtil.d(TAG, "onLoadFailed:" + error);
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    @Override
    public boolean isFailedCallBack() {
        return isFailedCallBack;
    }

    @Override
    public void reportFullAd(AdSource source) {
        // Elapsed boot time; a fill at 12400 ms after a request at 11900 ms reports 500.
        ReportHelper.getInstance().reportFullAd(source, DeviceUtil.getBootTime() - reqTime);
    }

    @Override
    public void pushCacheAdapter(AdCacheManager.CacheType type, String placeId, long validTime, List<AdapterAPI> adapters) {
        // The cache type picks the store, and both stores are keyed by this manager's position.
        if (type == AdCacheManager.CacheType.SHARE_CACHE) {
            AdCacheManager.getInstance().addCacheAd(position, placeId, validTime, adapters);
        } else {
            AdCacheManager.getInstance().addPlaceCacheAd(position, placeId, validTime, adapters);
        }
    }

    /**
     * A cached adapter taken out is handed to this manager and its listener.
     */
    @Override
    public AdapterAPI popCacheAdapter(AdCacheManager.CacheType type, String placeId, long validTime) {
        // A shared-cache entry is taken back by position alone, since no place id is passed. A
        // place-cache entry is taken by position and place id.
        AdapterAPI adapter = type == AdCacheManager.CacheType.SHARE_CACHE
                ? AdCacheManager.getInstance().getCacheAd(position, validTime)
                : AdCacheManager.getInstance().getPlaceCacheAd(position, placeId, validTime);
        if (adapter != null) {
            // A cached adapter may have been loaded by another manager, so it is flagged as coming
            // from the cache and rewired to this manager's context, engine and listener.
            adapter.getAdSource().isPopCacheAd = true;
            // A null context leaves the adapter's current context in place.
            if (context != null) {
                adapter.setContext(context);
            }
            adapter.setAdAdapter(adViewManager);
            // Only ApiAdAdapter instances are bound to this manager here.
            if (adapter instanceof ApiAdAdapter) {
                ((ApiAdAdapter<L>) adapter).bind(this);
            }
        }
        return adapter;
    }

    protected AdapterAPI getValidAdapter() {
        return adViewManager == null ? null : adViewManager.getValidAdapter();
    }

    /**
     * The filled adapter of the given type, taken for showing once; null when there is none, it
     * was shown already, or there is no live Activity to show it over.
     */
    protected <T> T takeForShow(Class<T> type, Activity activity) {
        AdapterAPI adapter = getValidAdapter();
        // Returns null for a mismatched type; for example, asking for a video adapter when an
        // interstitial filled gives null. It also returns null for any call after a successful
        // one, until the next request.
        if (!isReady() || !type.isInstance(adapter) || activity == null || activity.isFinishing()) {
            return null;
        }
        // Marked before returning, so a second show attempt gets null even if this one never
        // displays.
        isShown = true;
        return type.cast(adapter);
    }

    /**
     * The top Activity, or the builder's context when that is an Activity.
     */
    protected Activity showActivity() {
        Activity top = DeviceUtil.getTopActivity();
        // The top Activity is preferred over the stored context.
        return top != null ? top : context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The filled ad's price in cents, 0 before a fill.
     */
    public int getECPM() {
        AdapterAPI adapter = getValidAdapter();
        // Also 0 after destroy, because there is no manager to ask.
        return adapter == null ? 0 : adapter.getAdSource().getAdvPrice();
    }

    /**
     * Filled and not shown yet.
     */
    public boolean isReady() {
        // Also false after destroy, because getValidAdapter needs a manager.
        return getValidAdapter() != null && !isShown;
    }

    public void biddingResultUpload(boolean isWin, int price, int secondPrice) {
        // Dropped when there is no manager, that is, before a request or after destroy.
        if (adViewManager != null) {
            adViewManager.biddingResultUpload(isWin, price, secondPrice);
        }
    }

    /**
     * The manager is let go first, so an adapter that destroys its manager in turn ends here.
     */
    public void destroy() {
        // The field is cleared before the call, so a destroy that loops back here finds no manager
        // and stops. It also makes requestAd and late bid wins ignored from then on.
        AdViewManager manager = adViewManager;
        adViewManager = null;
        if (manager != null) {
            manager.destroy();
        }
    }
}

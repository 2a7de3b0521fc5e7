/*
 * Keeps two price-ranked caches of loaded ad adapters per location id: a shared one filled by
 * addCacheAd and read by getCacheAd, and a per-place one filled by addPlaceCacheAd and read by
 * getPlaceCacheAd with a placeId filter. Every read and write first drops expired entries through
 * clearInvalid, and adapters dropped for age or overflow are cleared and destroyed here. AdPlace
 * settings registered through addAdPlace set each location's queue length and drive loadCacheAd.
 * These settings must be registered before the caches are used, or the cap falls back to one
 * entry.
 */
package com.fl.saas.base.cache;

import android.content.Context;
import android.text.TextUtils;

import com.fl.saas.api.AdParams;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.bidding.BiddingResult;
import com.fl.saas.base.manager.MixNativeManager;
import com.fl.saas.base.manager.api.ManagerAPI;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.saas.bean.PreAdPlace;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheManager {

    public enum CacheType {
        PLACE_CACHE, //各个自己位置缓存
        SHARE_CACHE //公用缓存
    }

    private static final String TAG = "YdSDK-Cache";

    /**
     * Maps a location id to the AdPlace last registered for it. Having an entry is what
     * isHasPublicCache reports, its cache_queue_length caps both caches, and loadCacheAd reads it
     * to preload.
     */
    private final Map<Integer, AdPlace> adPlaces = new ConcurrentHashMap<>();
    /**
     * Shared cache per location; entries keep their placeId, but getCacheAd ignores it and takes
     * any place's ad.
     */
    private final Map<Integer, List<AdCacheValue>> adCache = new ConcurrentHashMap<>();
    /**
     * Per-place cache; entries for several placeIds can share a location list, and reads return
     * only the matching placeId.
     */
    private final Map<Integer, List<AdCacheValue>> adPlaceCache = new ConcurrentHashMap<>();
    /**
     * Location ids kept as strings, so isGlobalCache converts the int before comparing.
     */
    private List<String> globalCachePosition;

    private AdCacheManager() {
    }

    private static volatile AdCacheManager instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes, in place, null entries, entries with a negative cache time, entries stamped later
     * than the current boot time, and entries older than validTime. Removed entries' adapters are
     * also cleared and destroyed.
     */
    private void clearInvalid(List<AdCacheValue> list, long validTime) {
        if (list == null) {
            return;
        }
        Iterator<AdCacheValue> iterator = list.iterator();
        while (iterator.hasNext()) {
            AdCacheValue next = iterator.next();
            // Example: boot time 10000, cache time 4000 and validTime 5000 give an age of 6000,
            // which exceeds 5000, so the entry goes; with validTime 6000 it stays, since only a
            // strictly greater age expires.
            if (next == null || next.getCacheTime() < 0 || DeviceUtil.getBootTime() < next.getCacheTime()
                    || DeviceUtil.getBootTime() - next.getCacheTime() > validTime) {
                //广告缓存过期了，释放
                iterator.remove();
                if (next != null && next.getAdapter() != null) {
                    next.getAdapter().clearCache();
                    next.getAdapter().destroy();
                }
            }
        }
    }

    private int getPrice(AdCacheValue adCacheValue) {
        if (adCacheValue != null) {
            return adCacheValue.getPrice();
        }
        return 0;
    }

    private int getAdvId(AdCacheValue adCacheValue) {
        if (adCacheValue != null && adCacheValue.getAdapter() != null) {
            return adCacheValue.getAdapter().getAdSource().getAdv_id();
        }
        return 0;
    }

    /**
     * A null or empty array is ignored, so an earlier list stays in effect instead of being
     * cleared.
     */
    public void setGlobalCachePosition(String[] globalCachePosition) {
        if (globalCachePosition != null && globalCachePosition.length > 0) {
            this.globalCachePosition = Arrays.asList(globalCachePosition);
        }
    }

    public boolean isGlobalCache(int locationId) {
        if (globalCachePosition != null) {
            return globalCachePosition.contains(String.valueOf(locationId));
        }
        return false;
    }

    public boolean isHasPublicCache(int locationId) {
        return adPlaces.get(locationId) != null;
    }

    /**
     * Returns 1 when no AdPlace is registered for the location, so unconfigured locations still
     * keep their single best ad.
     */
    public int getMaxCacheCount(int locationId) {
        if (adPlaces.containsKey(locationId)) {
            AdPlace adPlace = adPlaces.get(locationId);
            if (adPlace != null) {
                return adPlace.cache_queue_length;
            }
        }
        return 1;
    }

    /**
     * A later PreAdPlace with the same position overwrites the earlier AdPlace. A null list is
     * only logged.
     */
    public void addAdPlace(List<PreAdPlace> adPlaceList) {
        if (adPlaceList != null) {
            for (PreAdPlace preAdPlace : adPlaceList) {
                adPlaces.put(preAdPlace.getPosition(), preAdPlace.getAdPlace());
            }
        }
        LogcatUtil.d(TAG, "addAdPlace" + adPlaceList);
    }

    /**
     * Expires old entries, then scans for the highest price. The strict comparison keeps the first
     * of equal prices, and since add sorts descending, this is normally the head. The chosen entry
     * is removed, so each cached adapter is handed out at most once.
     */
    public AdapterAPI getCacheAd(int locationId, long validTime) {
        LogcatUtil.d(TAG, "getCacheAd:" + locationId);
        List<AdCacheValue> list = adCache.get(locationId);
        clearInvalid(list, validTime);
        if (list == null || list.isEmpty()) {
            return null;
        }
        AdCacheValue max = null;
        for (AdCacheValue adCacheValue : list) {
            if (adCacheValue != null && (max == null || adCacheValue.getPrice() > max.getPrice())) {
                max = adCacheValue;
            }
        }
        if (max != null) {
            list.remove(max);
            return max.getAdapter();
        }
        return null;
    }

    /**
     * Only adapters with a positive price are cached. The list is sorted by price, highest first,
     * and cut to the location's queue length. Dropped bidding adapters are told they lost, with
     * the top two prices and the second entry's adv id, and every dropped adapter is released.
     * Example: with max 2 and prices 50, 40, 30, the 30 entry reports a loss against 50 and 40.
     */
    public void addCacheAd(int locationId, String placeId, long validTime, List<AdapterAPI> adapters) {
        LogcatUtil.d(TAG, "addCacheAd:" + locationId + "  placeId:" + placeId);
        // Returns before any expiry pass, so a null adapter list or empty placeId leaves the
        // stored list untouched.
        if (adapters == null || TextUtils.isEmpty(placeId)) {
            return;
        }
        List<AdCacheValue> list = adCache.get(locationId);
        // A fresh list only becomes visible to readers once it is put into the map at the end.
        if (list == null) {
            list = new Vector<>();
        }
        //清空无效缓存
        clearInvalid(list, validTime);
        //添加新缓存
        for (AdapterAPI adapterAPI : adapters) {
            if (adapterAPI != null && adapterAPI.getAdSource().getAdvPrice() > 0) {
                adapterAPI.setCache();
                // Marks the adapter and its source as cached before storing, so later code can
                // tell a cached ad from a fresh load.
                adapterAPI.getAdSource().isCacheAd = true;
                list.add(new AdCacheValue(adapterAPI.getAdSource().getCatchTime(), placeId,
                        adapterAPI.getAdSource().getAdvPrice(), adapterAPI));
            }
        }
        //排序
        Collections.sort(list, (o1, o2) -> Integer.compare(o2.getPrice(), o1.getPrice()));
        //删除超出缓存数量的条目
        int max = getMaxCacheCount(locationId);
        // Example: with max 1 and prices 50 and 40, the dropped 40 entry reports a loss with 50 as
        // top price and its own 40 as the second price and adv id.
        if (list.size() > max) {
            for (int i = max; i < list.size(); i++) {
                AdCacheValue adCacheValue = list.get(i);
                if (adCacheValue != null && adCacheValue.getAdapter() != null) {
                    AdSource adSource = adCacheValue.getAdapter().getAdSource();
                    if (adCacheValue.getAdapter() instanceof BiddingResult
                            && (adSource.isC2SBidAd || adSource.isApiBidAd)) {
                        ((BiddingResult) adCacheValue.getAdapter()).biddingResult(false,
                                getPrice(list.get(0)), getPrice(list.get(1)), getAdvId(list.get(1)));
                    }
                    adCacheValue.getAdapter().clearCache();
                    adCacheValue.getAdapter().destroy();
                }
            }
            // The tail is cut only after the loop, so the indexes used in the loop, including
            // list.get(1) for the loss report, stay valid while losers are notified.
            list.subList(max, list.size()).clear();
        }
        // Putting back even an existing list is harmless, since the map just keeps the same
        // reference.
        adCache.put(locationId, list);
    }

    /**
     * Same expire-then-take-highest flow as getCacheAd, but only entries whose placeId equals the
     * given one qualify. Entries for other placeIds stay in the list untouched.
     */
    public AdapterAPI getPlaceCacheAd(int locationId, String placeId, long validTime) {
        LogcatUtil.d(TAG, "getPlaceCacheAd:" + locationId + "  placeId:" + placeId);
        List<AdCacheValue> list = adPlaceCache.get(locationId);
        clearInvalid(list, validTime);
        if (list == null || list.isEmpty()) {
            return null;
        }
        AdCacheValue max = null;
        for (AdCacheValue adCacheValue : list) {
            if (adCacheValue != null && adCacheValue.getPlaceId().equals(placeId)
                    && (max == null || adCacheValue.getPrice() > max.getPrice())) {
                max = adCacheValue;
            }
        }
        if (max != null) {
            // Removed before returning, so the caller owns the adapter and it cannot be served
            // twice.
            list.remove(max);
            return max.getAdapter();
        }
        return null;
    }

    /**
     * Same steps as addCacheAd, but on the per-place map. The queue cap applies to the whole
     * location list, so entries from different placeIds compete for the same slots.
     */
    public void addPlaceCacheAd(int locationId, String placeId, long validTime, List<AdapterAPI> adapters) {
        LogcatUtil.d(TAG, "addPlaceCacheAd:" + locationId + "  placeId:" + placeId);
        if (adapters == null || TextUtils.isEmpty(placeId)) {
            return;
        }
        List<AdCacheValue> list = adPlaceCache.get(locationId);
        if (list == null) {
            list = new Vector<>();
        }
        //清空无效缓存
        clearInvalid(list, validTime);
        //添加新缓存
        for (AdapterAPI adapterAPI : adapters) {
            if (adapterAPI != null && adapterAPI.getAdSource().getAdvPrice() > 0) {
                adapterAPI.setCache();
                adapterAPI.getAdSource().isCacheAd = true;
                list.add(new AdCacheValue(adapterAPI.getAdSource().getCatchTime(), placeId,
                        adapterAPI.getAdSource().getAdvPrice(), adapterAPI));
            }
        }
        //排序
        Collections.sort(list, (o1, o2) -> Integer.compare(o2.getPrice(), o1.getPrice()));
        //删除超出缓存数量的条目
        int max = getMaxCacheCount(locationId);
        if (list.size() > max) {
            for (int i = max; i < list.size(); i++) {
                AdCacheValue adCacheValue = list.get(i);
                if (adCacheValue != null && adCacheValue.getAdapter() != null) {
                    AdSource adSource = adCacheValue.getAdapter().getAdSource();
                    if (adCacheValue.getAdapter() instanceof BiddingResult
                            && (adSource.isC2SBidAd || adSource.isApiBidAd)) {
                        ((BiddingResult) adCacheValue.getAdapter()).biddingResult(false,
                                getPrice(list.get(0)), getPrice(list.get(1)), getAdvId(list.get(1)));
                    }
                    adCacheValue.getAdapter().clearCache();
                    adCacheValue.getAdapter().destroy();
                }
            }
            list.subList(max, list.size()).clear();
        }
        adPlaceCache.put(locationId, list);
    }

    /**
     * Preloads one ad for a registered location using a copy of its AdPlace. It does nothing when
     * the location has no AdPlace or no context is available, and the completion callbacks are
     * empty.
     */
    public void loadCacheAd(int position) {
        LogcatUtil.d(TAG, "loadCacheAd:" + position);

        Context context = DeviceUtil.getContext();
        AdPlace adPlace = adPlaces.get(position);
        if (adPlace == null || (context == null)) {
            return;
        }
        // Position 10 goes through MixNativeManager with params built from the place id; every
        // other position is mapped to an AdType.
        if (position == 10) {
            AdParams params = new AdParams.Builder(adPlace.place_id).build();
            MixNativeManager manager = new MixNativeManager(context, params, null);
            manager.preload(adPlace.cloneObject(), () -> {
            });
        } else {
            ManagerAPI manager;
            BaseBuilder builder;
            AdType adType;
            if ((adType = AdType.fromPosition(position)) != null) {
                String reqID = DeviceUtil.getReqID(adPlace.place_id);
                // The traffic request is reported before the manager and builder are created, so
                // it is sent even if either comes back null and nothing is preloaded.
                ConfigHelper.getInstance().sdkTrafficReq(adPlace.req_id,
                        adPlace.place_id, adPlace.group_id, adPlace.test_id, reqID, true, 0);
                if ((manager = (ManagerAPI) adType.createManager()) != null
                        && (builder = adType.createDefaultBuilder(context)) != null) {
                    manager.preload(builder, adPlace.cloneObject(), () -> {
                    });
                }
            }
        }
    }
}

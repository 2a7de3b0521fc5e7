/*
 * Preloads ads for a list of PreAdPlace entries one at a time, in list order. requestPreloadAd
 * starts at index 0, and requestAd handles the entry at the shared index. Each preload's
 * completion callback, or any skip path, calls next, which advances the index and requests the
 * following entry until the list ends. The place list must be set through addAdPlace before
 * requestPreloadAd; that call also registers the places with AdCacheManager.
 */
package com.fl.saas.base.cache;

import android.content.Context;

import com.fl.saas.api.AdParams;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.manager.MixNativeManager;
import com.fl.saas.base.manager.api.ManagerAPI;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.PreAdPlace;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreloadHelper {
    private List<PreAdPlace> adPlaces;
    private static volatile PreloadHelper sInstance;
    /**
     * This private flag is only ever set to true, so the preload chain starts at most once per
     * process.
     */
    private static boolean isRequest;
    /**
     * Position in adPlaces of the entry being preloaded; it is advanced only by next.
     */
    private static int index = 0;
    private static WeakReference<Context> contextRef;

    public static PreloadHelper getInstance() {
        if (sInstance == null) {
            synchronized (PreloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new PreloadHelper();
                    contextRef = new WeakReference<>(DeviceUtil.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Every branch either starts a preload whose callback calls next, or calls next directly, so
     * one bad entry is skipped rather than stopping the chain. Example: a null entry at index 0
     * moves straight to index 1.
     */
    private void requestAd(List<PreAdPlace> list) {
        PreAdPlace preAdPlace = list.get(index);
        if (preAdPlace != null) {
            AdPlace adPlace = preAdPlace.getAdPlace();
            if (adPlace == null) {
                next(list);
                return;
            }
            ManagerAPI manager;
            BaseBuilder builder;
            AdType adType;
            int position = preAdPlace.getPosition();
            if (position == 10) {
                Context context = contextRef.get();
                AdParams params = new AdParams.Builder(adPlace.place_id).build();
                MixNativeManager mixNativeManager = new MixNativeManager(context, params, null);
                mixNativeManager.preload(adPlace.cloneObject(), () -> next(list));
            } else {
                if ((adType = AdType.fromPosition(position)) != null) {
                    String reqID = DeviceUtil.getReqID(adPlace.place_id);
                    ConfigHelper.getInstance().sdkTrafficReq(adPlace.req_id,
                            adPlace.place_id, adPlace.group_id, adPlace.test_id, reqID, true, 0);
                    // The context is read from the weak reference at request time, so a collected
                    // context makes this entry skip to the next one.
                    Context context = contextRef.get();
                    if ((manager = (ManagerAPI) adType.createManager()) != null && (context != null)
                            && (builder = adType.createDefaultBuilder(context)) != null) {
                        manager.preload(builder, adPlace.cloneObject(), () -> next(list));
                    } else {
                        next(list);
                    }
                } else {
                    next(list);
                }
            }
        } else {
            next(list);
        }

    }


    /**
     * Returns once the index passes the last entry, which ends the chain; for a list of 3, the
     * call that moves the index to 3 stops.
     */
    private void next(List<PreAdPlace> list) {
        index = index + 1;
        if (index >= list.size()) {
            return;
        }
        requestAd(list);
    }

    /**
     * A null context is ignored and the previous reference is kept.
     */
    public void setPreLoadContext(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
    }

    /**
     * Stores the list for requestPreloadAd and hands it to AdCacheManager so loadCacheAd and the
     * cache caps can find each location's AdPlace.
     */
    public void addAdPlace(List<PreAdPlace> adPlaces) {
        this.adPlaces = adPlaces;
        AdCacheManager.getInstance().addAdPlace(this.adPlaces);
    }

    /**
     * Synchronized so two callers cannot both pass the isRequest check. The index is reset before
     * the first request.
     */
    public synchronized void requestPreloadAd() {
        if (adPlaces == null || adPlaces.isEmpty()) {
            LogcatUtil.d("YdSDK-Cache", "PreloadAd place is null");
            return;
        }
        if (isRequest) {
            LogcatUtil.d("YdSDK-Cache", "PreloadAd has been requested");
            return;
        }
        LogcatUtil.d("YdSDK-Cache", "Start PreloadAd");
        isRequest = true;
        index = 0;
        requestAd(adPlaces);
    }
}

/*
 * Declares the calls between a manager and its adapter side: one request per AdSource, a failure
 * carrying a YdError, a full-ad report, and cached adapters stored and taken by cache type, place
 * id and validity time.
 */
package com.fl.saas.base.manager.api;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

import java.util.List;

/**
 * The manager side of AdViewManager: it makes the adapters and keeps their cache.
 */
public interface AdapterGenerator {
    void requestAd(AdSource source);

    void onLoadFailed(YdError error);

    boolean isFailedCallBack();

    void reportFullAd(AdSource source);

    void pushCacheAdapter(AdCacheManager.CacheType type, String placeId, long validTime, List<AdapterAPI> adapters);

    AdapterAPI popCacheAdapter(AdCacheManager.CacheType type, String placeId, long validTime);
}

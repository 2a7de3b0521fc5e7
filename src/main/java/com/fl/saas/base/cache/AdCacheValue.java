package com.fl.saas.base.cache;

import com.fl.saas.base.base.AdapterAPI;

/**
 * A cached adapter with the place it was loaded for, its price and when it loaded.
 */
public class AdCacheValue {
    private final long cacheTime;
    private final String placeId;
    private final int price;
    private final AdapterAPI adapter;

    public AdCacheValue(long cacheTime, String placeId, int price, AdapterAPI adapter) {
        this.cacheTime = cacheTime;
        this.placeId = placeId;
        this.price = price;
        this.adapter = adapter;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getPrice() {
        return price;
    }

    public AdapterAPI getAdapter() {
        return adapter;
    }
}

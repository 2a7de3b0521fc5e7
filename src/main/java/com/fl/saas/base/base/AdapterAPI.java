/*
 * The calls the ad engine makes on each network adapter: chainable setters for its source, manager
 * and context; load and show; marking, clearing and checking its cache state; and destroy.
 */
package com.fl.saas.base.base;

import android.content.Context;

import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;

/**
 * What the engine asks of an ad adapter.
 */
public interface AdapterAPI {
    void load();

    void showAd();

    AdSource getAdSource();

    AdapterAPI setAdSource(AdSource source);

    AdapterAPI setAdAdapter(AdViewManager adViewManager);

    AdapterAPI setContext(Context context);

    void setCache();

    void clearCache();

    boolean isCache();

    void destroy();
}

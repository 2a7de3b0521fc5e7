package com.fl.saas.base.interfaces;

/**
 * A native adapter that can alternate its ad with another one's every interval seconds.
 */
public interface MixNativeCycleDataListener {
    Object getCycleNativeAd();

    void setCycleNativeAd(Object cycleNativeAd, int interval);
}

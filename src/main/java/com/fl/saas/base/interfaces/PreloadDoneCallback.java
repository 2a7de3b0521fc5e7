/*
 * Passed through BaseAPI.preload to AdViewManager.preloadSdkAd as its completion callback.
 */
package com.fl.saas.base.interfaces;

public interface PreloadDoneCallback {
    void preloadDone();
}

/*
 * Adds the callback that hands a loaded native ad to the requester.
 */
package com.fl.saas.api.mixNative;

import com.fl.saas.base.interfaces.AdViewListener;

public interface NativeLoadListener extends AdViewListener {
    void onNativeAdLoaded(NativeAd nativeAd);
}

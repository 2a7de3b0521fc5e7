package com.fl.saas.api.mixNative;

import com.fl.saas.config.exception.YdError;

/**
 * Events of a shown native ad; each names the container the ad is in.
 */
public interface NativeEventListener {
    void onAdImpressed(NativeAdView view);

    void onAdClicked(NativeAdView view);

    void onAdClose(NativeAdView view);

    void onAdVideoStart(NativeAdView view);

    void onAdVideoEnd(NativeAdView view);

    void onAdVideoProgress(NativeAdView view, long progress);

    void onAdFailed(NativeAdView view, YdError error);
}

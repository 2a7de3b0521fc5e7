package com.fl.saas.api.mixNative;

import android.view.View;

/**
 * A loaded native ad: its material, and the calls that show it in a {@link NativeAdView}.
 */
public interface NativeAd {
    NativeMaterial getAdMaterial();

    void setNativeEventListener(NativeEventListener listener);

    /**
     * Shows the ad in the container: the caller's view for a self-rendered ad, or, with a null
     * view, the SDK's own view for an express ad.
     */
    void renderAdContainer(NativeAdView container, View view);

    /**
     * Binds the click, call-to-action and close views.
     */
    void prepare(NativePrepareInfo info);

    /**
     * True when the SDK renders the ad itself.
     */
    boolean isNativeExpress();

    /**
     * The ad's price in cents.
     */
    int getECPM();

    void destroy();

    void biddingResultUpload(boolean isWin, int price, int secondPrice);
}

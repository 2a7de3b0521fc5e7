/*
 * Interstitial callbacks: ready, display, a click with its URL, and closed.
 */
package com.fl.saas.base.interfaces;

public interface AdViewInterstitialListener extends AdViewListener {
    void onAdReady();

    void onAdDisplay();

    void onAdClick(String url);

    void onAdClosed();
}

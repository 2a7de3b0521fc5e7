/*
 * Banner callbacks: the received view, exposure, a click with its URL, and close.
 */
package com.fl.saas.base.interfaces;

import android.view.View;

public interface AdViewBannerListener extends AdViewListener {
    void onReceived(View view);

    void onAdExposure();

    void onAdClick(String url);

    void onClosed();
}

/*
 * Splash callbacks; ApiSpreadAdapter sends display, a click with its URL, and close.
 */
package com.fl.saas.base.interfaces;

public interface AdViewSpreadListener extends AdViewListener {
    void onAdDisplay();

    void onAdClose();

    void onAdClick(String url);
}

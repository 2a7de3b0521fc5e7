/*
 * Declares read-only accessors for the advertised app's name, publisher, version and links.
 */
package com.fl.saas.api.mixNative;

/**
 * The advertised app's details.
 */
public interface NativeAdAppInfo {
    String getAppName();

    String getPublisher();

    String getAppVersion();

    String getAppPrivacyUrl();

    String getAppPermissionUrl();

    String getFunctionUrl();
}

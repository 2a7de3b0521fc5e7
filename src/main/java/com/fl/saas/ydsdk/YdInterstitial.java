/*
 * Wraps an interstitial ad as a BaseAPI. The Builder sets only the key and listener, and
 * requestInterstitial loads through the base class's request(). show(Activity) takes the loaded
 * ApiInterstitialAdapter from the base class and shows it on that Activity. Unlike the video ads
 * there is no show() that picks an Activity itself, so the caller always passes one.
 */
package com.fl.saas.ydsdk;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiInterstitialAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;

/**
 * An interstitial ad (position 3), shown in a dialog over an Activity.
 */
public class YdInterstitial extends BaseAPI<AdViewInterstitialListener> {

    public YdInterstitial() {
        super(null, null, null, 3);
    }

    private YdInterstitial(Builder builder) {
        super(builder.getContext(), builder.getKey(), builder.listener, 3);
    }

    @Override
    protected ApiAdAdapter<AdViewInterstitialListener> createAdapter() {
        return new ApiInterstitialAdapter();
    }

    public void requestInterstitial() {
        request();
    }

    public void show(Activity activity) {
        // When takeForShow returns null, nothing is shown and no call reaches an adapter.
        ApiInterstitialAdapter adapter = takeForShow(ApiInterstitialAdapter.class, activity);
        if (adapter != null) {
            adapter.show(activity);
        }
    }

    public static class Builder extends BaseBuilder {
        private AdViewInterstitialListener listener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setInterstitialListener(AdViewInterstitialListener listener) {
            this.listener = listener;
            return this;
        }

        public YdInterstitial build() {
            return new YdInterstitial(this);
        }
    }
}

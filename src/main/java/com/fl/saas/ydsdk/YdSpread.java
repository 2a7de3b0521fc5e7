/*
 * Wraps a splash ad as a BaseAPI that carries two settings for later stages: the share of the
 * screen height to fill and the SpreadLoadListener. The Builder gathers the key, both listeners
 * and the share, and requestSpread loads through the base class's request(). The values are only
 * stored here and handed out by getters. There is no show method in this class, so display rests
 * with whoever reads the SpreadLoadListener.
 */
package com.fl.saas.ydsdk;

import android.content.Context;

import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiSpreadAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;

/**
 * A splash ad (position 1). Once loaded it goes to the SpreadLoadListener, which shows it into a
 * container.
 */
public class YdSpread extends BaseAPI<AdViewSpreadListener> {
    /**
     * Defaults to 1f, the whole screen height, and the no-arg constructor keeps that default.
     */
    private float screenPercentage = 1f;
    private SpreadLoadListener spreadLoadListener;

    public YdSpread() {
        super(null, null, null, 1);
    }

    private YdSpread(Builder builder) {
        super(builder.getContext(), builder.getKey(), builder.listener, 1);
        // Copied as given with no range check; for example, 0.75f asks for three quarters of the
        // screen height.
        screenPercentage = builder.screenPercentage;
        spreadLoadListener = builder.spreadLoadListener;
    }

    @Override
    protected ApiAdAdapter<AdViewSpreadListener> createAdapter() {
        return new ApiSpreadAdapter();
    }

    public void requestSpread() {
        request();
    }

    public float getScreenPercentage() {
        return screenPercentage;
    }

    public SpreadLoadListener getSpreadLoadListener() {
        return spreadLoadListener;
    }

    public static class Builder extends BaseBuilder {
        private AdViewSpreadListener listener;
        private SpreadLoadListener spreadLoadListener;
        /**
         * The Builder also starts at 1f, so leaving out setScreenPercentage gives a full-height
         * ad.
         */
        private float screenPercentage = 1f;

        public Builder(Context context) {
            super(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * The share of the screen height the ad takes.
         */
        public Builder setScreenPercentage(float screenPercentage) {
            this.screenPercentage = screenPercentage;
            return this;
        }

        public Builder setSpreadLoadListener(SpreadLoadListener spreadLoadListener) {
            this.spreadLoadListener = spreadLoadListener;
            return this;
        }

        public Builder setSpreadListener(AdViewSpreadListener listener) {
            this.listener = listener;
            return this;
        }

        public YdSpread build() {
            return new YdSpread(this);
        }
    }
}

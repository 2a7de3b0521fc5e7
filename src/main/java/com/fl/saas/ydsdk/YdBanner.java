package com.fl.saas.ydsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiBannerAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.AdViewBannerListener;

/**
 * A banner ad (position 2). Every fill goes into one banner view; while it is shown, the next ad
 * is loaded after the auto-slide interval.
 */
public class YdBanner extends BaseAPI<AdViewBannerListener> {
    private int expressWidth;
    private int expressHeight;
    private int autoSlideInterval;
    private FrameLayout bannerView;

    public YdBanner() {
        super(null, null, null, 2);
    }

    private YdBanner(Builder builder) {
        super(builder.getContext(), builder.getKey(), builder.listener, 2);
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
        autoSlideInterval = builder.autoSlideInterval;
    }

    @Override
    protected ApiAdAdapter<AdViewBannerListener> createAdapter() {
        return new ApiBannerAdapter();
    }

    public void requestBanner() {
        request();
    }

    /**
     * The one view the host shows; null until the first fill.
     */
    public FrameLayout getBannerView() {
        return bannerView;
    }

    /**
     * Made on the first fill, with the ad's context.
     */
    public FrameLayout getOrCreateBannerView(Context adContext) {
        if (bannerView == null) {
            bannerView = new FrameLayout(context != null ? context : adContext);
        }
        return bannerView;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    public int getAutoSlideInterval() {
        return autoSlideInterval;
    }

    public static class Builder extends BaseBuilder {
        private AdViewBannerListener listener;
        private int expressWidth;
        private int expressHeight;
        private int autoSlideInterval;

        public Builder(Context context) {
            super(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * Width in dp.
         */
        public Builder setExpressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        /**
         * Height in dp.
         */
        public Builder setExpressHeight(int expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        /**
         * Seconds between two ads while shown; 0 keeps the first ad.
         */
        public Builder setAutoSlideInterval(int autoSlideInterval) {
            this.autoSlideInterval = autoSlideInterval;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener listener) {
            this.listener = listener;
            return this;
        }

        public YdBanner build() {
            return new YdBanner(this);
        }
    }
}

/*
 * Wraps a reward video ad as a BaseAPI and carries its settings: mute, the user id, custom data
 * and a check listener. All four are copied from the Builder and read back through getters.
 * requestRewardVideo loads through the base class's request(). show(Activity) takes the loaded
 * ApiVideoAdapter from the base class for that Activity and shows it, while show() picks the
 * Activity first and then follows the same path.
 */
package com.fl.saas.ydsdk;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiVideoAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;

/**
 * A reward video ad (position 4), played in a full-screen dialog over an Activity.
 */
public class YdVideo extends BaseAPI<AdViewVideoListener> {
    private boolean mute;
    private String userId;
    private String customData;
    private AdViewVideoCheckListener checkListener;

    /**
     * Leaves context, key, listener and every setting null or false.
     */
    public YdVideo() {
        super(null, null, null, 4);
    }

    private YdVideo(Builder builder) {
        super(builder.getContext(), builder.getKey(), builder.listener, 4);
        mute = builder.mute;
        // userId and customData are stored as given, and stay null when the Builder's setters were
        // never called; this class only hands them out through getters.
        userId = builder.userId;
        customData = builder.customData;
        checkListener = builder.checkListener;
    }

    @Override
    protected ApiAdAdapter<AdViewVideoListener> createAdapter() {
        return new ApiVideoAdapter();
    }

    public boolean isMute() {
        return mute;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomData() {
        return customData;
    }

    public AdViewVideoCheckListener getCheckListener() {
        return checkListener;
    }

    public void requestRewardVideo() {
        request();
    }

    /**
     * Shows over the top Activity, or over the builder's context when that is an Activity.
     */
    public void show() {
        // Delegating keeps a single path, so the takeForShow call and its null check live only in
        // show(Activity).
        show(showActivity());
    }

    public void show(Activity activity) {
        ApiVideoAdapter adapter = takeForShow(ApiVideoAdapter.class, activity);
        if (adapter != null) {
            adapter.show(activity);
        }
    }

    public static class Builder extends BaseBuilder {
        private AdViewVideoListener listener;
        private boolean mute;
        private String userId;
        private String customData;
        private AdViewVideoCheckListener checkListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setAdViewVideoCheckListener(AdViewVideoCheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public Builder setVideoListener(AdViewVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public YdVideo build() {
            return new YdVideo(this);
        }
    }
}

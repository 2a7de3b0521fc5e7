/*
 * Wraps a full-screen video ad as a BaseAPI with a mute flag. The Builder collects key, listener
 * and mute, and requestFullVideo starts the load through the base class's request(). show() picks
 * an Activity, takes the loaded ApiFullVideoAdapter from the base class through takeForShow, and
 * shows it there. show() does nothing when takeForShow gives no adapter.
 */
package com.fl.saas.ydsdk;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiFullVideoAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.AdViewFullVideoListener;

/**
 * A full-screen video ad (position 5), played in a full-screen dialog over the top Activity.
 */
public class YdFullVideo extends BaseAPI<AdViewFullVideoListener> {
    private boolean mute;

    /**
     * Leaves context, key and listener null and mute false.
     */
    public YdFullVideo() {
        super(null, null, null, 5);
    }

    private YdFullVideo(Builder builder) {
        super(builder.getContext(), builder.getKey(), builder.listener, 5);
        mute = builder.mute;
    }

    @Override
    protected ApiAdAdapter<AdViewFullVideoListener> createAdapter() {
        return new ApiFullVideoAdapter();
    }

    public boolean isMute() {
        return mute;
    }

    public void requestFullVideo() {
        request();
    }

    /**
     * Shows over the top Activity, or over the builder's context when that is an Activity.
     */
    public void show() {
        Activity activity = showActivity();
        // The same Activity goes to takeForShow and to the adapter's show, so the adapter is
        // handed over for the Activity it will show on.
        ApiFullVideoAdapter adapter = takeForShow(ApiFullVideoAdapter.class, activity);
        if (adapter != null) {
            adapter.show(activity);
        }
    }

    public static class Builder extends BaseBuilder {
        private AdViewFullVideoListener listener;
        private boolean mute;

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

        public Builder setVideoListener(AdViewFullVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public YdFullVideo build() {
            return new YdFullVideo(this);
        }
    }
}

package com.fl.saas.ydsdk.api;

import android.content.Context;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.base.manager.MixNativeManager;

public class YdSDK {

    private YdSDK() {
    }

    /**
     * Loads a mix native ad for params' key; the listener gets the NativeAd or the failure.
     */
    public static void loadMixNative(Context context, AdParams params, NativeLoadListener listener) {
        new MixNativeManager(context, params, listener).request();
    }
}

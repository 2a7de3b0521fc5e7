package com.fl.saas.base.manager;

import android.content.Context;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.base.adapter.api.ApiAdAdapter;
import com.fl.saas.base.adapter.api.ApiNativeAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.common.saas.bean.AdPlace;

/**
 * A mix native ad (position 10): the loaded ad goes to the listener as a NativeAd.
 */
public class MixNativeManager extends BaseAPI<NativeLoadListener> {
    private final AdParams adParams;

    public MixNativeManager(Context context, AdParams adParams, NativeLoadListener listener) {
        super(context, adParams.getKey(), listener, 10);
        this.adParams = adParams;
    }

    /**
     * The express size the SDK-built view takes.
     */
    public AdParams getAdParams() {
        return adParams;
    }

    @Override
    protected ApiAdAdapter<NativeLoadListener> createAdapter() {
        return new ApiNativeAdapter();
    }

    public void preload(AdPlace adPlace, PreloadDoneCallback callback) {
        preload(null, adPlace, callback);
    }
}

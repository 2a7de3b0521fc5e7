package com.fl.saas.base.base;

import android.content.Context;

/**
 * The common part of the ad Builders: the context and the place key.
 */
public abstract class BaseBuilder {
    protected final Context context;
    protected String key;

    protected BaseBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }
}

// Stand-in for the TopOn host's network init base: only the init entry this project's init manager overrides.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATInitMediation {

    public abstract void initSDK(Context context, Map<String, Object> serviceExtra, MediationInitCallback callback);
}

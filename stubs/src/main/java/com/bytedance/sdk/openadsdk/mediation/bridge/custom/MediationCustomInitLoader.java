// Stand-in for the GroMore host's custom network init base: only the members this project's init uses; calls are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

public abstract class MediationCustomInitLoader {

    private volatile boolean init;

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public abstract String getNetworkSdkVersion();

    /**
     * False until callInitSuccess() has run.
     */
    public boolean isInit() {
        return init;
    }

    public void callInitSuccess() {
        init = true;
        Log.i("GroMore", "callInitSuccess");
    }
}

/*
 * Initializes the Yd SDK for the mediation SDK. When it is not yet initialized, a new thread runs
 * YdConfig init with the mediation app id and then reports success, so callInitSuccess arrives off
 * the calling thread.
 */
package com.fl.saas.s2s.gromore;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.fl.saas.ydsdk.manager.YdConfig;

import java.util.Map;

public class FLGromoreCustomInit extends MediationCustomInitLoader {

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> map) {
        // When already initialized, nothing runs and success is not reported again.
        if (!isInit()) {
            new Thread(() -> {
                YdConfig.getInstance().init(context,mediationCustomInitConfig.getAppId());
                callInitSuccess();
            }).start();
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return "2.8.4";
    }

}

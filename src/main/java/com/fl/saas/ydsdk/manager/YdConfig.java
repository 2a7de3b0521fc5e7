package com.fl.saas.ydsdk.manager;

import android.content.Context;

import com.fl.saas.base.cache.PreloadHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.config.utils.DeviceUtil;

/**
 * The SDK's start: keeps the context and app id and sends the init report, whose answer sets the
 * preload places, the global cache positions and the material networks.
 */
public class YdConfig {
    private static volatile YdConfig sInstance;

    private YdConfig() {
    }

    public static YdConfig getInstance() {
        if (sInstance == null) {
            synchronized (YdConfig.class) {
                if (sInstance == null) {
                    sInstance = new YdConfig();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
        DeviceUtil.init(context, appId);
        PreloadHelper.getInstance().setPreLoadContext(context);
        ReportHelper.getInstance().reportSDKInit();
    }
}

package com.fl.saas.base.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.Keep;

import com.fl.saas.config.utils.DeviceUtil;

/**
 * The host app as sent in the reports: app id, package name and version name.
 */
@Keep
public class AppInfo {

    private String app_id;
    private String package_name;
    private String app_version;

    /**
     * Reads the app id and the context given to {@link DeviceUtil#init}; fields it cannot read
     * are "".
     */
    public static AppInfo create() {
        AppInfo info = new AppInfo();
        String appId = DeviceUtil.getAppId();
        info.app_id = appId == null ? "" : appId;
        info.package_name = "";
        info.app_version = "";
        Context context = DeviceUtil.getContext();
        if (context != null) {
            info.package_name = context.getPackageName();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.package_name, 0);
                if (packageInfo.versionName != null) {
                    info.app_version = packageInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}

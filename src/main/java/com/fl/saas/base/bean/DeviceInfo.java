/*
 * Builds a snapshot of the device for report payloads. The OS name is fixed to android; release,
 * brand and model come from Build, the screen size from DeviceUtil and the OAID from OaidUtils.
 */
package com.fl.saas.base.bean;

import android.os.Build;
import android.support.annotation.Keep;

import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.OaidUtils;

/**
 * The device as sent in the reports.
 */
@Keep
public class DeviceInfo {

    private String os;
    private String os_version;
    private String brand;
    private String model;
    /** screen width in px */
    private int width;
    /** screen height in px */
    private int height;
    private String oaid;

    /**
     * Reads every field again on each call; nothing is kept between calls.
     */
    public static DeviceInfo create() {
        DeviceInfo info = new DeviceInfo();
        info.os = "android";
        info.os_version = Build.VERSION.RELEASE;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.width = DeviceUtil.getMobileWidth();
        info.height = DeviceUtil.getMobileHeight();
        info.oaid = OaidUtils.getOaid();
        return info;
    }
}

package com.fl.saas.config.utils;

/**
 * Holds the device's advertising id (OAID). Reading it needs a vendor id service, and none is
 * linked into this SDK, so the id stays "".
 */
public class OaidUtils {

    private static volatile String sOaid = "";

    private OaidUtils() {
    }

    /**
     * Called before the init report. With no id service available there is nothing to read, so
     * this leaves the id as it is ("").
     */
    public static void init() {
    }

    public static String getOaid() {
        return sOaid;
    }
}

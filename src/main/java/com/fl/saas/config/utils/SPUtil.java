/*
 * Reads and writes int, long and string values in the SDK's private preferences file through one
 * lazily made singleton. Each call looks the file up again from DeviceUtil's context, so nothing
 * is cached here. Values written before that context exists are lost, and reads before then give
 * "", 0 or 0L.
 */
package com.fl.saas.config.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences ("fl_saas_sp"), opened on the context given to
 * {@link DeviceUtil#init}. Without a context, reads give the defaults and writes are dropped.
 */
public class SPUtil {

    private static final String SP_NAME = "fl_saas_sp";

    private static volatile SPUtil sInstance;

    private SPUtil() {
    }

    public static SPUtil getInstance() {
        if (sInstance == null) {
            synchronized (SPUtil.class) {
                if (sInstance == null) {
                    sInstance = new SPUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Looked up on every call rather than kept, so calls made after DeviceUtil.init see the file
     * even if the singleton was made earlier.
     */
    private SharedPreferences sp() {
        Context context = DeviceUtil.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        SharedPreferences sp = sp();
        return sp == null ? "" : sp.getString(key, "");
    }

    public int getInt(String key) {
        SharedPreferences sp = sp();
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    public long getLong(String key) {
        SharedPreferences sp = sp();
        return sp == null ? 0L : sp.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following read already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}

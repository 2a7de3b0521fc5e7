/*
 * Holds the SDK's process-wide static state. init sets the context and app id, lifecycle callbacks
 * keep a weak reference to the top activity, setMaterialAdv sets the material adv list, and other
 * code writes public fields such as appList and customMap directly. The remaining helpers read
 * that state. Before init, getContext returns null and the display helpers return 0 or use a
 * density of 1. postUI runs work on a lazily built main-thread Handler, and the info getters turn
 * beans into JSON through Gson.
 */
package com.fl.saas.config.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.fl.saas.base.bean.AppInfo;
import com.fl.saas.base.bean.DeviceInfo;
import com.fl.saas.common.rest.AdHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * SDK-wide state (application context, app id, top activity, init-report settings) and small
 * device helpers.
 */
public class DeviceUtil {

    private static final String TAG = "YdSDK-DeviceUtil";

    /**
     * Custom parameters of the host app, sent with the reports as JSON.
     */
    public static Map<String, Object> customMap;

    /**
     * App list setting from the init answer.
     */
    public static JSONArray appList;

    public static boolean isCanUseSensor = false;

    public static boolean deviceHasAccelerometerSensor;

    /**
     * Holds the application context when one exists, so this static field keeps no Activity alive
     * in that case.
     */
    private static Context sContext;
    private static String sAppId = "";
    /**
     * Weak, so a destroyed activity can still be collected even if it is never cleared.
     */
    private static WeakReference<Activity> sTopActivity;
    /**
     * The Application the callbacks are registered on. It lets init skip registering again and
     * unregister from an earlier Application.
     */
    private static Application sCallbacksApplication;
    /**
     * Volatile and always replaced as a whole copy; readers take a local snapshot before using it.
     */
    private static volatile List<String> sMaterialAdv;
    private static Handler sMainHandler;

    private static final Application.ActivityLifecycleCallbacks sLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Creation and resume both move the top reference, so it follows the most
                    // recent of either event.
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Cleared only when the destroyed activity is the current top; destroying a
                    // background activity leaves the reference unchanged.
                    if (sTopActivity != null && sTopActivity.get() == activity) {
                        sTopActivity = null;
                    }
                }
            };

    private DeviceUtil() {
    }

    /**
     * Keeps the application context and the app id, and follows the top activity through the
     * Application's activity lifecycle callbacks (registered once per Application).
     * An Activity passed as context becomes the top activity at once.
     */
    public static synchronized void init(Context context, String appId) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        // A null app id is stored as an empty string, so getAppId never returns null.
        sAppId = appId == null ? "" : appId;
        if (context instanceof Activity) {
            sTopActivity = new WeakReference<>((Activity) context);
        }
        // Compared by reference. Two inits from the same Application, for example with app ids "a"
        // then "b", update the id to "b" but register the callbacks only once.
        if (appContext instanceof Application && appContext != sCallbacksApplication) {
            if (sCallbacksApplication != null) {
                sCallbacksApplication.unregisterActivityLifecycleCallbacks(sLifecycleCallbacks);
            }
            sCallbacksApplication = (Application) appContext;
            sCallbacksApplication.registerActivityLifecycleCallbacks(sLifecycleCallbacks);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppId() {
        return sAppId;
    }

    /**
     * @return the latest created or resumed activity that has not been destroyed, or null
     */
    public static Activity getTopActivity() {
        WeakReference<Activity> ref = sTopActivity;
        return ref == null ? null : ref.get();
    }

    public static boolean checkAccelerometerSensor(Context context) {
        try {
            // A null context throws inside the try and is reported as no accelerometer.
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        } catch (Exception e) {
            LogcatUtil.d(TAG, "checkAccelerometerSensor: " + e);
            return false;
        }
    }

    /**
     * @return 1 when the app list has entries, else 0
     */
    public static int isAppList() {
        // Read once into a local, because the public field can be reassigned between the null
        // check and length().
        JSONArray list = appList;
        return list != null && list.length() > 0 ? 1 : 0;
    }

    /**
     * Sets the adv ids whose creatives are reported (creative_collect).
     */
    public static void setMaterialAdv(List<String> advIds) {
        // Stores a copy so later changes to the caller's list have no effect; null clears the
        // setting.
        sMaterialAdv = advIds == null ? null : new ArrayList<>(advIds);
    }

    public static boolean isContainMaterial(int advId) {
        List<String> list = sMaterialAdv;
        // Ids are compared as strings: advId 12 matches "12" but not "012".
        return list != null && list.contains(String.valueOf(advId));
    }

    /**
     * @return a new unique request id
     */
    public static String getReqID(String placeId) {
        // placeId is not used; the result is a random UUID without dashes, 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static long getBootTime() {
        // Milliseconds since boot, including deep sleep and unaffected by wall-clock changes, so
        // differences of two calls give durations.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Posts the runnable to the main thread.
     */
    public static void postUI(Runnable runnable) {
        // Always queued, even when called on the main thread, so the runnable never runs before
        // this returns.
        mainHandler().post(runnable);
    }

    private static synchronized Handler mainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        // Built on first use, or again if it is bound to a different looper than the current main
        // looper. Synchronized so concurrent callers share one Handler.
        if (sMainHandler == null || sMainHandler.getLooper() != mainLooper) {
            sMainHandler = new Handler(mainLooper);
        }
        return sMainHandler;
    }

    /**
     * @return today as "yyyy-MM-dd"
     */
    public static String getDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits, and the date is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int getMobileWidth() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getMobileHeight() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }

    public static int px2dip(float px) {
        DisplayMetrics metrics = getDisplayMetrics();
        // A missing or non-positive density counts as 1. For example, 30 px at density 2.75 gives
        // 10.91 + 0.5, which truncates to 11.
        float density = metrics == null || metrics.density <= 0 ? 1f : metrics.density;
        return (int) (px / density + 0.5f);
    }

    public static JSONObject getDeviceInfo() {
        return toJson(DeviceInfo.create());
    }

    public static JSONObject getAppInfo() {
        return toJson(AppInfo.create());
    }

    private static JSONObject toJson(Object bean) {
        try {
            // The bean goes through Gson to a string and is then re-parsed by org.json; any
            // failure yields an empty object instead of null.
            return new JSONObject(AdHttpUtils.reqObjToStr(bean));
        } catch (Exception e) {
            LogcatUtil.d(TAG, "toJson: " + e);
            return new JSONObject();
        }
    }

    private static DisplayMetrics getDisplayMetrics() {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        return context.getResources().getDisplayMetrics();
    }
}

package com.fl.saas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fl.saas.standin.StandInAdServer;
import com.fl.saas.ydsdk.manager.YdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The tests' base: a fresh stand-in server and Activity per test, with the SDK's singletons reset
 * (a Robolectric sandbox keeps app statics between tests), and waiting on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    private static final String[][] STATICS = {
            {"com.fl.saas.base.rest.ReportHelper", "sInstance"},
            {"com.fl.saas.base.rest.ConfigHelper", "sInstance"},
            {"com.fl.saas.base.cache.AdCacheManager", "instance"},
            {"com.fl.saas.base.cache.PreloadHelper", "sInstance"},
            {"com.fl.saas.base.cache.PreloadHelper", "isRequest"},
            {"com.fl.saas.s2s.topon.FLTopOnInitManager", "sInstance"},
    };

    protected StandInAdServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        for (String[] entry : STATICS) {
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        ShadowLog.clear();
        server = StandInAdServer.start();
        server.useAsProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The SDK's start, as the hosts' init does it.
     */
    protected void initSdk() {
        YdConfig.getInstance().init(activity, "app_1");
    }

    /**
     * Runs the main looper until the condition holds; answers arrive from other threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock, firing the engine's timers.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Whether the host logged a line starting with the text.
     */
    public static boolean logged(String host, String text) {
        return ShadowLog.getLogsForTag(host).stream().anyMatch(log -> log.msg.startsWith(text));
    }
}

package com.fl.saas.s2s.gromore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.base.rest.ConfigHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

/**
 * A splash ad as GroMore loads, shows, clicks and closes it.
 */
public class FLGromoreSplashLoaderTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        initSdk();
    }


    @Test
    public void loadsShowsClicksAndCountsDown() throws Exception {
        FLGromoreSplashLoader loader = new FLGromoreSplashLoader();
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot(), new MediationCustomServiceConfig("splash_1"));
        waitUntil(() -> logged("GroMore", "callLoadSuccess"));
        // The C2S source (600) beats the top waterfall floor (500).
        assertTrue(logged("GroMore", "callLoadSuccess 600.0"));
        // The loader is ready once callLoadSuccess has been logged.
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_READY, loader.isReadyCondition());

        FrameLayout container = new FrameLayout(activity);
        // Attaching the container as content gives the splash view a window, and showing it there
        // sends the impress report.
        activity.setContentView(container);
        loader.showAd(container);
        waitUntil(() -> logged("GroMore", "callSplashAdShow") && !server.reports("impress").isEmpty()
                && !server.reports("creative_collect").isEmpty());
        JSONObject impress = new JSONObject(server.reports("impress").get(0));
        assertEquals("splash_c1", impress.getString("tagid"));
        // Network 12 is on the init answer's material list: its creative is collected.
        JSONObject material = new JSONObject(server.reports("creative_collect").get(0));
        assertEquals("splash_c1", material.getString("tagid"));
        assertTrue(material.getString("creative_str").contains("Splash ad splash_c1"));

        // Waits for the creative id to reach ConfigHelper before clicking, so the click report can
        // carry a creative_id starting with "cr_".
        waitUntil(() -> ConfigHelper.getInstance().adSource.creative_id != null);
        ViewGroup splash = (ViewGroup) container.getChildAt(0);
        // The splash root holds the clickable image at index 0 and the countdown text at index 1.
        splash.getChildAt(0).performClick();
        waitUntil(() -> logged("GroMore", "callSplashAdClicked") && !server.reports("click").isEmpty());
        assertTrue(new JSONObject(server.reports("click").get(0)).getString("creative_id").startsWith("cr_"));
        // The click starts an activity whose data is the creative's landing URL.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals("http://ads.example:8080/landing?tagid=splash_c1", landing.getDataString());

        // A win reported at 6.5 shows up in the notice as price=6, with zero as the second price
        // and second network id.
        loader.receiveBidResult(true, 6.5, 0, new HashMap<>());
        waitUntil(() -> server.lines().stream().anyMatch(l -> l.equals("notice /notice?result=win&tagid=splash_c1&price=6&second_price=0&second_adv_id=0")));

        // The countdown starts at 5, and moving the clock 6000 ms dismisses the splash and empties
        // the container.
        assertEquals("Skip 5", ((TextView) splash.getChildAt(1)).getText().toString());
        advance(6000);
        assertTrue(logged("GroMore", "callSplashAdDismiss"));
        assertEquals(0, container.getChildCount());
        loader.onDestroy();
    }

    @Test
    public void unknownSlotFailsTheLoad() throws Exception {
        FLGromoreSplashLoader loader = new FLGromoreSplashLoader();
        loader.load(activity, new AdSlot(), new MediationCustomServiceConfig("no_such_place"));
        waitUntil(() -> logged("GroMore", "callLoadFail"));
        // A place missing from the configuration fails with code 20400 and the message "adPlace is
        // null".
        assertTrue(logged("GroMore", "callLoadFail 20400 adPlace is null"));
    }
}

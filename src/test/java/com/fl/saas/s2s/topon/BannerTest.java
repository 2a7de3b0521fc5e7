/*
 * Runs the banner through GroMore and TopOn. The GroMore test loads at a 320x50 size, attaches the
 * view to fire the show, then clicks and closes. The TopOn test first bids, then loads with the
 * bid's token as payload in a second adapter and gets back the same view. After that it moves the
 * clock for a further impression, and checks that a reused payload and an empty slot id both fail.
 */
package com.fl.saas.s2s.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATBiddingResult;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.s2s.gromore.FLGromoreBannerLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The banner through GroMore and TopOn.
 */
public class BannerTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        initSdk();
    }


    @Test
    public void gromoreBannerShowsClicksAndCloses() throws Exception {
        FLGromoreBannerLoader loader = new FLGromoreBannerLoader();
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot().setExpressViewAcceptedSize(320, 50), new MediationCustomServiceConfig("banner_1"));
        waitUntil(() -> logged("GroMore", "callLoadSuccess"));
        // Loading with bidding type 1 logs the price as 600.0.
        assertTrue(logged("GroMore", "callLoadSuccess 600.0"));

        ViewGroup banner = (ViewGroup) loader.getAdView();
        // The show callback and impress report come only after the banner is attached to the
        // window, not when it loads.
        activity.setContentView(banner);
        waitUntil(() -> logged("GroMore", "callBannerAdShow") && !server.reports("impress").isEmpty());
        // The banner wraps one content group, which holds the clickable ad at index 0 and the
        // close button at index 1.
        ViewGroup content = (ViewGroup) banner.getChildAt(0);
        content.getChildAt(0).performClick();
        waitUntil(() -> logged("GroMore", "callBannerAdClick") && !server.reports("click").isEmpty());
        content.getChildAt(1).performClick();
        assertTrue(logged("GroMore", "callBannerAdClosed"));
        // Closing removes the content group, leaving the banner view empty.
        assertEquals(0, banner.getChildCount());
        loader.onDestroy();
    }

    @Test
    public void toponBannerBidsThenLoadsByPayloadAndSlides() throws Exception {
        List<ATBiddingResult> results = new ArrayList<>();
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("slot_id", "banner_1");
        serverExtra.put("app_id", "app_1");
        FLTopOnBannerAdapter bidder = new FLTopOnBannerAdapter();
        bidder.startBiddingRequest(activity, serverExtra, new HashMap<>(), (result, ad) -> results.add(result));
        waitUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess);
        // The bid succeeds at 6.0 for banner_1.
        assertEquals(6.0, results.get(0).price, 0.001);

        Map<String, Object> load = new HashMap<>();
        load.put("slot_id", "banner_1");
        load.put("payload", results.get(0).token);
        FLTopOnBannerAdapter loader = new FLTopOnBannerAdapter();
        // The log is cleared so the next check sees only this load's onAdCacheLoaded.
        ShadowLog.clear();
        loader.loadCustomNetworkAd(activity, load, new HashMap<>());
        View banner = loader.getBannerView();
        assertNotNull(banner);
        // The loading adapter returns the very view the bidding adapter holds, because the payload
        // token links the two.
        assertSame(bidder.getBannerView(), banner);
        assertTrue(logged("TopOn", "onAdCacheLoaded"));

        activity.setContentView(banner);
        waitUntil(() -> logged("TopOn", "onBannerAdShow"));
        int impressions = server.reports("impress").size();
        // Moving the clock 40 seconds produces at least one more impress report from the shown
        // banner.
        advance(40000);
        waitUntil(() -> server.reports("impress").size() > impressions);

        loader.loadCustomNetworkAd(activity, load, new HashMap<>());
        // The same payload was used up by the first load, so loading it again fails on an empty
        // bidding cache.
        assertTrue(logged("TopOn", "onAdLoadError  FL: Bidding Cache is empty."));
        load.put("slot_id", "");
        results.clear();
        new FLTopOnBannerAdapter().startBiddingRequest(activity, load, new HashMap<>(), (result, ad) -> results.add(result));
        // An empty slot_id fails the bid at once, because the result is read without waiting.
        assertEquals("slot_id is empty!", results.get(0).errorMsg);
    }
}

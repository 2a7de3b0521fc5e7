/*
 * Runs the interstitial through GroMore and TopOn. A GroMore load with bidding type 1 is shown and
 * must stop being ready. A TopOn bid's token is used as the payload of a separate adapter's load,
 * and that ad is shown. clickThenClose taps the dialog's ad image and then its close button, and
 * the test checks the click and close callbacks on the host's log tag. The last test shows that an
 * unknown slot fails on both hosts.
 */
package com.fl.saas.s2s.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.anythink.core.api.ATBiddingResult;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.s2s.gromore.FLGromoreInterstitialLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The interstitial through GroMore and TopOn.
 */
public class InterstitialTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        initSdk();
    }


    /**
     * Taps the dialog's image, then its close button.
     */
    private static void clickThenClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = dialog.findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) root.getChildAt(0);
        // The dialog's content root holds the ad group, whose image is at index 0 and close button
        // at index 1. Clicking first gets a click report before the close.
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
    }

    @Test
    public void gromoreInterstitialShowsClicksAndCloses() throws Exception {
        FLGromoreInterstitialLoader loader = new FLGromoreInterstitialLoader();
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot(), new MediationCustomServiceConfig("inter_1"));
        waitUntil(() -> logged("GroMore", "callLoadSuccess"));
        // Loading with bidding type 1 logs the price as 600.0.
        assertTrue(logged("GroMore", "callLoadSuccess 600.0"));
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_READY, loader.isReadyCondition());

        loader.showAd(activity);
        waitUntil(() -> logged("GroMore", "callInterstitialShow") && !server.reports("impress").isEmpty());
        // Showing uses up the ad, so the loader stops reporting ready.
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY, loader.isReadyCondition());
        clickThenClose();
        waitUntil(() -> !server.reports("click").isEmpty() && logged("GroMore", "callInterstitialClosed"));
        assertTrue(logged("GroMore", "callInterstitialAdClick"));
    }

    @Test
    public void toponInterstitialBidsThenShowsTheCachedAd() throws Exception {
        List<ATBiddingResult> results = new ArrayList<>();
        Map<String, Object> bid = new HashMap<>();
        bid.put("slot_id", "inter_1");
        bid.put("app_id", "app_1");
        new FLTopOnInterstitialAdapter().startBiddingRequest(activity, bid, new HashMap<>(), (result, ad) -> results.add(result));
        waitUntil(() -> !results.isEmpty());
        // The bid for inter_1 comes back at 6.0, and its token is passed as the payload of a
        // separate adapter.
        assertEquals(6.0, results.get(0).price, 0.001);

        Map<String, Object> load = new HashMap<>();
        load.put("slot_id", "inter_1");
        load.put("payload", results.get(0).token);
        FLTopOnInterstitialAdapter adapter = new FLTopOnInterstitialAdapter();
        adapter.loadCustomNetworkAd(activity, load, new HashMap<>());
        assertTrue(adapter.isAdReady());
        adapter.show(activity);
        // Readiness drops as soon as show returns.
        assertFalse(adapter.isAdReady());
        clickThenClose();
        waitUntil(() -> logged("TopOn", "onInterstitialAdClose"));
        assertTrue(logged("TopOn", "onInterstitialAdShow"));
        assertTrue(logged("TopOn", "onInterstitialAdClicked"));
    }

    @Test
    public void unknownSlotFailsBothHosts() throws Exception {
        new FLGromoreInterstitialLoader().load(activity, new AdSlot(), new MediationCustomServiceConfig("nope"));
        Map<String, Object> load = new HashMap<>();
        load.put("slot_id", "nope");
        load.put("app_id", "app_1");
        new FLTopOnInterstitialAdapter().loadCustomNetworkAd(activity, load, new HashMap<>());
        waitUntil(() -> logged("GroMore", "callLoadFail") && logged("TopOn", "onAdLoadError"));
        // TopOn's load error carries the SDK's YdError with code 20400. The same code appears for
        // an unknown splash slot.
        assertTrue(logged("TopOn", "onAdLoadError  YdError{code=20400"));
    }
}

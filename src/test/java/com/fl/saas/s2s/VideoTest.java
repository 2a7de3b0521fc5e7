package com.fl.saas.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.anythink.core.api.ATBiddingResult;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.s2s.gromore.FLGromoreFullVideoLoader;
import com.fl.saas.s2s.gromore.FLGromoreRewardVideoLoader;
import com.fl.saas.s2s.tobid.FLToBidVideoAdapter;
import com.fl.saas.s2s.topon.FLTopOnRewardVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The reward video through GroMore, TopOn and ToBid, the full-screen video through GroMore.
 */
public class VideoTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        initSdk();
    }


    /**
     * The shown dialog's root: the video, then the close button.
     */
    private static ViewGroup shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test at once if the latest dialog is not showing, so callers never touch views
        // of a closed ad.
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void playToTheEnd() {
        // Calls the VideoView's completion listener with a null player to simulate playback
        // reaching its end. The reward callbacks depend on this.
        shadowOf((VideoView) shownAd().getChildAt(0)).getOnCompletionListener().onCompletion(null);
    }

    private static List<String> lines(String host) {
        // The exact messages logged under the host's tag, for tests that need whole-line matches
        // or their order.
        return ShadowLog.getLogsForTag(host).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void gromoreRewardWithUserIdCarriesTheTransId() throws Exception {
        FLGromoreRewardVideoLoader loader = new FLGromoreRewardVideoLoader();
        loader.setBiddingType(1);
        // The user id given here comes back in the server's reward line for reward_c1.
        loader.load(activity, new AdSlot().setUserID("user_7").setUserData("level=3"), new MediationCustomServiceConfig("reward_1"));
        waitUntil(() -> logged("GroMore", "callAdVideoCache"));
        // The GroMore log carries the load price as 600.0.
        assertTrue(logged("GroMore", "callLoadSuccess 600.0"));

        loader.showAd(activity);
        waitUntil(() -> logged("GroMore", "callRewardVideoAdShow"));
        playToTheEnd();
        // The reward check's data includes a transID entry.
        waitUntil(() -> logged("GroMore", "callRewardVideoRewardVerify {transID="));
        assertTrue(logged("GroMore", "callRewardVideoComplete"));
        shownAd().getChildAt(1).performClick();
        waitUntil(() -> logged("GroMore", "callRewardVideoAdClosed"));
        // Closing after the video has finished logs no skip.
        assertFalse(logged("GroMore", "callRewardVideoSkippedVideo"));
        waitUntil(() -> server.reports("impress").size() == 1);
        assertTrue(server.lines().stream().anyMatch(line -> line.startsWith("reward reward_c1 user_7 ")));
    }

    @Test
    public void toponRewardBidsThenLoadsByPayload() throws Exception {
        Map<String, Object> extra = new HashMap<>();
        extra.put("slot_id", "reward_1");
        extra.put("app_id", "app_1");
        List<ATBiddingResult> results = new ArrayList<>();
        FLTopOnRewardVideoAdapter adapter = new FLTopOnRewardVideoAdapter();
        adapter.startBiddingRequest(activity, extra, new HashMap<>(), (result, ad) -> results.add(result));
        waitUntil(() -> !results.isEmpty());
        // The slot that GroMore loads at 600.0 bids 6.0 through TopOn.
        assertEquals(6.0, results.get(0).price, 0.001);

        // The bid's token is passed back as payload, so the load gets the ad the bid already
        // fetched.
        extra.put("payload", results.get(0).token);
        adapter.loadCustomNetworkAd(activity, extra, new HashMap<>());
        // After the bid and the load, TopOn has logged onAdCacheLoaded twice.
        assertEquals(2, lines("TopOn").stream().filter("onAdCacheLoaded"::equals).count());
        assertTrue(adapter.isAdReady());
        adapter.show(activity);
        assertTrue(logged("TopOn", "onRewardedVideoAdPlayStart"));
        playToTheEnd();
        assertTrue(logged("TopOn", "onRewardedVideoAdPlayEnd"));
        assertTrue(lines("TopOn").contains("onReward"));
        shownAd().getChildAt(1).performClick();
        waitUntil(() -> logged("TopOn", "onRewardedVideoAdClosed"));
        waitUntil(() -> server.reports("impress").size() == 1);
    }

    @Test
    public void tobidRewardReportsItsBidThenTheRewardData() throws Exception {
        FLToBidVideoAdapter adapter = new FLToBidVideoAdapter();
        adapter.setBiddingType(1);
        Map<String, Object> info = new HashMap<>();
        info.put("userId", "user_9");
        info.put("extra", "level=5");
        Map<String, Object> slot = new HashMap<>();
        slot.put("placementId", "reward_1");
        adapter.loadAd(activity, info, slot);
        waitUntil(() -> logged("ToBid", "callLoadSuccess"));
        List<String> lines = lines("ToBid");
        // callLoadBiddingSuccess 600 is logged directly before callLoadSuccess, so the bid is
        // reported before the load succeeds.
        assertEquals(lines.indexOf("callLoadSuccess") - 1, lines.indexOf("callLoadBiddingSuccess 600"));

        adapter.showAd(activity, new HashMap<>(), new HashMap<>());
        assertTrue(logged("ToBid", "callVideoAdShow"));
        playToTheEnd();
        // ToBid receives the reward as true, with data that carries a transID.
        waitUntil(() -> logged("ToBid", "callVideoAdRewardWithData true {transID="));
        assertTrue(logged("ToBid", "callVideoAdPlayComplete"));
    }

    @Test
    public void gromoreFullVideoShowsClicksAndCloses() throws Exception {
        FLGromoreFullVideoLoader loader = new FLGromoreFullVideoLoader();
        loader.load(activity, new AdSlot(), new MediationCustomServiceConfig("full_1"));
        waitUntil(() -> logged("GroMore", "callAdVideoCache"));
        // Without setBiddingType, the success line is exactly "callLoadSuccess", with no price.
        assertTrue(lines("GroMore").contains("callLoadSuccess"));

        loader.showAd(activity);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(logged("GroMore", "callFullVideoAdShow"));
        // Clicking the video view itself reports a click, and the later close brings the report
        // counts to one impress and one click.
        shownAd().getChildAt(0).performClick();
        assertTrue(logged("GroMore", "callFullVideoAdClick"));
        shownAd().getChildAt(1).performClick();
        waitUntil(() -> logged("GroMore", "callFullVideoAdClosed"));
        waitUntil(() -> server.reports("impress").size() == 1 && server.reports("click").size() == 1);
    }

    @Test
    public void unknownSlotFailsTheLoad() throws Exception {
        new FLGromoreRewardVideoLoader().load(activity, new AdSlot(), new MediationCustomServiceConfig("nope"));
        waitUntil(() -> logged("GroMore", "callLoadFail"));
        assertFalse(logged("GroMore", "callLoadSuccess"));
    }
}

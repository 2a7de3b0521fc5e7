/*
 * Drives the mix native ad through both hosts' adapters: GroMore's loader for an express ad and a
 * self-rendered one, and TopOn's adapter for bidding, a load by payload, prepare, and a cycle
 * place that swaps two ads in one container. Each test loads the ad, attaches its view to the
 * activity's content so the show fires, then clicks and closes it. Each test checks two things:
 * the host callbacks, which the stubs log under the tags "GroMore" and "TopOn", and the impress,
 * click and notice lines the test's server records. Without a put creative, native_1 loads as an
 * express ad, so the self-render tests put SELF_RENDER_C1 first.
 */
package com.fl.saas.s2s.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.LoadedAd;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.s2s.gromore.FLGromoreFeedNativeAd;
import com.fl.saas.s2s.gromore.FLGromoreNativeLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mix native ad through GroMore (express render, self-render registerView) and TopOn
 * (bidding, then the load by payload, then prepare), and a cycle place.
 */
public class NativeTest extends TestSupport {
    /**
     * native_1's winner (C2S native_c1, 600) as a self-rendered video ad.
     */
    private static final String SELF_RENDER_C1 = "{\"price\":600,\"title\":\"Self native\",\"desc\":\"A self-rendered ad\","
            + "\"ctype\":\"1\",\"image_url\":\"http://ads.example:8080/res/ad.png\",\"icon_url\":\"http://ads.example:8080/res/ad.png\","
            + "\"video_url\":\"http://ads.example:8080/res/ad.mp4\",\"video_duration\":5,\"click_url\":\"http://ads.example:8080/landing\","
            + "\"width\":640,\"height\":360,\"ad_type\":3,\"express\":0,\"cta\":\"Install\",\"adv_ver\":\"1.0\","
            + "\"nurl\":\"http://ads.example:8080/notice?result=win&tagid=native_c1\",\"lurl\":\"http://ads.example:8080/notice?result=loss&tagid=native_c1\","
            + "\"app_name\":\"Demo App\",\"publisher\":\"Example Publisher Ltd.\",\"app_version\":\"1.0.0\"}";

    /**
     * The activity's content frame; an ad view shows only once it is added here, which the tests
     * wait on.
     */
    private ViewGroup content;

    /**
     * Runs before every test, so each test has content to attach to and a started SDK before it
     * loads.
     */
    @Before
    public void setUp() throws Exception {
        content = activity.findViewById(android.R.id.content);
        initSdk();
    }


    /**
     * The host's part: it keeps the ads the loader hands over.
     */
    private static class GromoreHost extends FLGromoreNativeLoader {
        /**
         * Every ad the loader has handed over, in order; gromoreLoad polls this until it is
         * non-empty.
         */
        final List<MediationCustomNativeAd> ads = new ArrayList<>();

        @Override
        public void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
            // Keeps the ads and still calls the parent, so the loader's own handling of a load
            // success runs as it would without this override.
            this.ads.addAll(ads);
            super.callLoadSuccess(ads);
        }
    }

    /**
     * Loads native_1 under bidding type 1 with an accepted size of 320 by 0, waits for the first
     * ad and checks that the 600 bid reached the host before returning that ad as the feed ad
     * type.
     */
    private FLGromoreFeedNativeAd gromoreLoad(GromoreHost loader) throws Exception {
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot().setExpressViewAcceptedSize(320, 0), new MediationCustomServiceConfig("native_1"));
        // The load finishes later, so poll until callLoadSuccess has filled the list.
        waitUntil(() -> !loader.ads.isEmpty());
        assertTrue(logged("GroMore", "setBiddingPrice 600.0"));
        return (FLGromoreFeedNativeAd) loader.ads.get(0);
    }

    /**
     * Depth-first search that starts at view itself for the first TextView whose text equals text
     * exactly, or null if none matches; a Button is a TextView, so a "Close" button is found too,
     * and a missing label makes the caller's performClick throw.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts the entries logged under tag host whose message equals msg exactly, so a test can
     * prove that a callback fired just once rather than at least once.
     */
    private static long count(String host, String msg) {
        return ShadowLog.getLogsForTag(host).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void gromoreExpressRendersShowsClicksAndCloses() throws Exception {
        GromoreHost loader = new GromoreHost();
        FLGromoreFeedNativeAd ad = gromoreLoad(loader);
        // No creative was put, so native_1 comes back as an express ad.
        assertTrue(ad.isExpressAd());

        ad.render();
        assertTrue(logged("GroMore", "callRenderSuccess"));
        View express = ad.getExpressView();
        // The view is not attached yet, so no show must have been reported; the show waits for
        // attachment.
        assertFalse(logged("GroMore", "callAdShow"));
        content.addView(express);
        // Attaching the express view gives both the host's show callback and one impress report,
        // which names native_c1.
        waitUntil(() -> logged("GroMore", "callAdShow") && server.reports("impress").size() == 1);
        assertTrue(server.reports("impress").get(0).contains("native_c1"));

        express.performClick();
        waitUntil(() -> server.reports("click").size() == 1);
        assertTrue(logged("GroMore", "callAdClick"));
        // The express view carries its own Close label; clicking it reports a dislike with -1.
        findText(express, "Close").performClick();
        assertTrue(logged("GroMore", "callDislikeSelected -1"));

        // The win notice carries the winner price given here: the nurl of native_c1 plus
        // &price=550, not the 600 bid.
        loader.receiveBidResult(true, 550, 0, null);
        waitUntil(() -> server.lines().stream().anyMatch(l -> l.startsWith("notice /notice?result=win&tagid=native_c1&price=550")));
        ad.onDestroy();
        // After destroy, the show callback must still have fired only once over the whole test.
        assertEquals(1, count("GroMore", "callAdShow"));
    }

    @Test
    public void gromoreSelfRenderRegistersTheHostsViews() throws Exception {
        server.putCreative("native_c1", SELF_RENDER_C1);
        FLGromoreFeedNativeAd ad = gromoreLoad(new GromoreHost());
        // The put creative has express 0, so this ad is self-rendered, and its material reaches
        // the host through the setters logged below.
        assertFalse(ad.isExpressAd());
        assertTrue(logged("GroMore", "setActionText Install"));
        assertTrue(logged("GroMore", "setAdImageMode 5"));
        assertTrue(logged("GroMore", "setImageWidth 640"));

        // The host's layout: the video, a title and a call-to-action button.
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(ad.getVideoView());
        TextView title = new TextView(activity);
        Button cta = new Button(activity);
        layout.addView(title);
        layout.addView(cta);
        // The host's slot: the layout at a fixed height, then a line below it.
        LinearLayout slot = new LinearLayout(activity);
        slot.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        slot.addView(new TextView(activity));
        content.addView(slot);
        // Attaching the slot with the ad's video view starts the video, even before registerView.
        assertTrue(logged("GroMore", "callVideoStart"));

        // title goes in the first view list and cta in the second; the last two arguments are left
        // null.
        ad.registerView(activity, layout, Collections.singletonList(title), Collections.singletonList(cta), null, null);
        waitUntil(() -> logged("GroMore", "callAdShow") && server.reports("impress").size() == 1);
        // registerView wraps layout in a new parent in its place. The wrapper takes layout's spot
        // in slot (index 0, ahead of the line) and its fixed height of 300, so the host's layout
        // is unchanged.
        View wrapper = (View) layout.getParent();
        assertSame(slot, wrapper.getParent());
        assertEquals(0, slot.indexOfChild(wrapper));
        assertEquals(300, wrapper.getLayoutParams().height);

        // The call-to-action view counts as a click and sends one click report.
        cta.performClick();
        waitUntil(() -> server.reports("click").size() == 1);
        assertTrue(logged("GroMore", "callAdClick"));
        ad.onDestroy();
    }

    @Test
    public void toponBidsLoadsByPayloadAndShowsExpress() throws Exception {
        List<ATBiddingResult> results = new ArrayList<>();
        List<LoadedAd> ads = new ArrayList<>();
        Map<String, Object> bid = new HashMap<>();
        bid.put("slot_id", "native_1");
        bid.put("app_id", "app_1");
        FLTopOnNativeAdapter bidder = new FLTopOnNativeAdapter();
        // The bidding listener hands over both the result and the loaded ad; this ad is the one
        // shown later.
        bidder.startBiddingRequest(activity, bid, new HashMap<>(), (result, ad) -> {
            results.add(result);
            ads.add(ad);
        });
        waitUntil(() -> !results.isEmpty());
        // The 600 bid reaches TopOn as 6.0, a hundredth of it.
        assertEquals(6.0, results.get(0).price, 0.001);
        FLTopOnMixNativeAd ad = (FLTopOnMixNativeAd) ads.get(0);

        Map<String, Object> load = new HashMap<>();
        load.put("slot_id", "native_1");
        load.put("payload", results.get(0).token);
        // A fresh adapter loads with only slot_id and the bid's token as payload; it finds the ad
        // won by that bid and reports exactly one onAdCacheLoaded.
        FLTopOnNativeAdapter adapter = new FLTopOnNativeAdapter();
        adapter.loadCustomNetworkAd(activity, load, new HashMap<>());
        assertEquals(1, count("TopOn", "onAdCacheLoaded"));

        assertTrue(ad.isNativeExpress());
        assertNotNull(ad.getAdLogo());
        ViewGroup container = ad.getCustomAdContainer();
        // For an express ad, prepare puts the express view into the container, so it ends up with
        // one child.
        ad.prepare(container, new ATNativePrepareInfo());
        assertEquals(1, container.getChildCount());
        content.addView(container);
        // The impression comes only once the container is attached to the content.
        waitUntil(() -> logged("TopOn", "notifyAdImpression") && server.reports("impress").size() == 1);

        container.performClick();
        waitUntil(() -> server.reports("click").size() == 1);
        assertTrue(logged("TopOn", "notifyAdClicked"));
        // The Close label inside the express view reports a dislike to TopOn.
        findText(container, "Close").performClick();
        assertTrue(logged("TopOn", "notifyAdDislikeClick"));
        adapter.destory();
    }

    @Test
    public void toponSelfRenderPutsTheHostsViewInTheContainer() throws Exception {
        // The self-render creative with ad_type 1 in place of 3, which TopOn gets as a non-express
        // ad.
        server.putCreative("native_c1", SELF_RENDER_C1.replace("\"ad_type\":3", "\"ad_type\":1"));
        List<LoadedAd> ads = new ArrayList<>();
        Map<String, Object> bid = new HashMap<>();
        bid.put("slot_id", "native_1");
        bid.put("app_id", "app_1");
        // Only the bid is made, with no load by payload; the ad from the bidding callback is used
        // as is.
        new FLTopOnNativeAdapter().startBiddingRequest(activity, bid, new HashMap<>(), (result, ad) -> ads.add(ad));
        waitUntil(() -> !ads.isEmpty());
        FLTopOnMixNativeAd ad = (FLTopOnMixNativeAd) ads.get(0);
        assertFalse(ad.isNativeExpress());
        assertTrue(logged("TopOn", "setCallToActionText Install"));
        // The base class returns null here, so a non-null media view shows that the mix ad
        // supplies its own.
        assertNotNull(ad.getAdMediaView());

        LinearLayout adView = new LinearLayout(activity);
        TextView title = new TextView(activity);
        Button cta = new Button(activity);
        Button close = new Button(activity);
        adView.addView(title);
        adView.addView(cta);
        adView.addView(close);
        // adView gets a parent first, so prepare has to move it out of that FrameLayout into the
        // ad's container.
        new FrameLayout(activity).addView(adView);
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        info.setClickViewList(Arrays.asList(title));
        info.setCtaView(cta);
        info.setCloseView(close);
        ad.prepare(adView, info);
        ViewGroup container = ad.getCustomAdContainer();
        assertSame(container, adView.getParent());
        content.addView(container);
        waitUntil(() -> logged("TopOn", "notifyAdImpression") && server.reports("impress").size() == 1);

        // The title in the click list and the cta view each count as a click: two clicks give two
        // click reports and two notifyAdClicked calls.
        title.performClick();
        cta.performClick();
        waitUntil(() -> server.reports("click").size() == 2);
        assertEquals(2, count("TopOn", "notifyAdClicked"));
        // The view set as the close view reports a dislike.
        close.performClick();
        assertTrue(logged("TopOn", "notifyAdDislikeClick"));
    }

    @Test
    public void cyclePlaceAlternatesTwoAds() throws Exception {
        // A cycle place whose waterfall source native_w1 (floor 500) and C2S source native_w3
        // (floor 300) are both is_black.
        server.putPlace("{\"place_id\":\"cycle_1\",\"request_num\":3,\"request_logic\":0,\"requestInterval\":1000,"
                + "\"timeout\":3000,\"all_time\":6000,\"client_timeout\":3000,\"api_timeout\":3000,\"has_api_bid\":false,"
                + "\"cache_queue_length\":2,\"cacheValidTime\":600000,\"bid_notice_type\":0,\"floatingRatio\":1.0,"
                + "\"is_cycle\":1,\"lbjg\":1,"
                // The first source is the layer's top one, whose fill would end the waterfall at
                // once; it has no fill, so the layer waits for the is_black source beside it. The
                // other is_black source is a C2S bidder.
                + "\"ad_sources\":[{\"adv_id\":7,\"tagid\":\"cycle_none\",\"bidfloor\":900,\"sequence\":0},"
                + "{\"adv_id\":7,\"tagid\":\"native_w1\",\"bidfloor\":500,\"sequence\":1,\"is_black\":1}],"
                + "\"c2s_bid_ad_sources\":[{\"adv_id\":12,\"tagid\":\"native_w3\",\"bidfloor\":300,\"is_black\":1}],"
                + "\"bottom_ad_sources\":[],\"bid_ad_sources\":[]}");
        List<LoadedAd> ads = new ArrayList<>();
        Map<String, Object> bid = new HashMap<>();
        bid.put("slot_id", "cycle_1");
        bid.put("app_id", "app_1");
        new FLTopOnNativeAdapter().startBiddingRequest(activity, bid, new HashMap<>(), (result, ad) -> ads.add(ad));
        waitUntil(() -> !ads.isEmpty());
        FLTopOnMixNativeAd ad = (FLTopOnMixNativeAd) ads.get(0);
        assertTrue(ad.isNativeExpress());

        ViewGroup container = ad.getCustomAdContainer();
        content.addView(container);
        // Here the container is attached before prepare, the reverse of the order in the express
        // TopOn test, and the impression still follows prepare.
        ad.prepare(container, new ATNativePrepareInfo());
        waitUntil(() -> server.reports("impress").size() == 1);
        assertTrue(server.reports("impress").get(0).contains("native_w1"));
        // The partner shown beside the winner is told that it won.
        waitUntil(() -> server.lines().stream().anyMatch(l -> l.startsWith("notice /notice?result=win&tagid=native_w3")));
        // The view of the first winner, native_w1; the swaps below are checked against it.
        View own = container.getChildAt(0);

        // After 1000 ms a new view from native_w3 replaces it, sends its own impress report and
        // takes the click.
        advance(1000);
        View other = container.getChildAt(0);
        assertNotSame(own, other);
        waitUntil(() -> server.reports("impress").size() == 2);
        assertTrue(server.reports("impress").get(1).contains("native_w3"));
        other.performClick();
        waitUntil(() -> server.reports("click").size() == 1);
        assertTrue(server.reports("click").get(0).contains("native_w3"));
        assertTrue(logged("TopOn", "notifyAdClicked"));

        // Later swaps go back and forth between the same two views and report nothing more: still
        // two impressions, and TopOn heard of one impression only.
        advance(1000);
        assertSame(own, container.getChildAt(0));
        advance(1000);
        assertSame(other, container.getChildAt(0));
        assertEquals(2, server.reports("impress").size());
        assertEquals(1, count("TopOn", "notifyAdImpression"));
    }
}

package com.fl.saas.base.manager.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fl.saas.TestSupport;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.SPUtil;
import com.fl.saas.ydsdk.YdInterstitial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The engine's rules, through the interstitial manager against the stand-in server.
 */
public class AdViewManagerTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        // initSdk starts the configuration request. Nothing below waits for it on its own.
        initSdk();
        // Polls until the public cache for position 3 is filled, so the preload started by init
        // has finished before a test adds its own traffic.
        waitUntil(() -> AdCacheManager.getInstance().isHasPublicCache(3));
    }


    /**
     * Records one interstitial's outcome.
     */
    private static class Ad implements AdViewInterstitialListener {
        /**
         * error and ready stay unset until a callback arrives. load and the tests poll them,
         * treating either one as the end of the request.
         */
        final YdInterstitial interstitial;
        YdError error;
        boolean ready;

        Ad(Activity activity, String placeId) {
            // Building the ad also starts its request, so a place must be on the server through
            // putPlace before the Ad is constructed.
            interstitial = new YdInterstitial.Builder(activity).setKey(placeId).setInterstitialListener(this).build();
            interstitial.requestInterstitial();
        }

        @Override
        public void onAdFailed(YdError error) {
            this.error = error;
        }

        @Override
        public void onAdReady() {
            ready = true;
        }

        @Override
        public void onAdDisplay() {
        }

        @Override
        public void onAdClick(String url) {
        }

        @Override
        public void onAdClosed() {
        }
    }

    private static JSONObject source(int advId, String tagid, int bidfloor) throws Exception {
        return new JSONObject().put("adv_id", advId).put("tagid", tagid).put("bidfloor", bidfloor);
    }

    private static JSONArray sources(JSONObject... sources) {
        JSONArray array = new JSONArray();
        for (JSONObject source : sources) {
            array.put(source);
        }
        return array;
    }

    /**
     * A place with short timers; tests add its sources and modes.
     */
    private static JSONObject place(String id) throws Exception {
        // request_num 1 and the short timeout, client_timeout, api_timeout and all_time values let
        // timeout tests finish in simulated seconds. advCacheabledList lets networks 7 and 12
        // enter the cache; it does not include 13, 21 or 22.
        return new JSONObject().put("place_id", id).put("request_num", 1).put("requestInterval", 10000)
                .put("timeout", 3000).put("all_time", 20000).put("client_timeout", 3000).put("api_timeout", 3000)
                .put("cache_queue_length", 2).put("cacheValidTime", 600000).put("floatingRatio", 1.0)
                .put("advCacheabledList", new JSONArray().put(7).put(12));
    }

    /**
     * Replaces the place on the server, then blocks until the listener hears success or failure.
     * It does not assert which one, so callers check ready, error or the ECPM themselves.
     */
    private Ad load(JSONObject place) throws Exception {
        server.putPlace(place.toString());
        Ad ad = new Ad(activity, place.getString("place_id"));
        waitUntil(() -> ad.ready || ad.error != null);
        return ad;
    }

    /**
     * Matches the start of a logged notice request. For example,
     * "result=loss&tagid=inter_c1&price=520" also matches a line that goes on with more query
     * parameters.
     */
    private boolean noticed(String text) {
        return server.lines().stream().anyMatch(line -> line.startsWith("notice /notice?" + text));
    }

    @Test
    public void failedTopLayerMovesOnAndIsReported() throws Exception {
        // The top source "none" (floor 500) gets no fill, so the request falls to inter_w2 (floor
        // 400). The asserted ECPM of 410 is that fill's price, not its 400 floor.
        Ad ad = load(place("layers").put("ad_sources", sources(source(7, "none", 500), source(7, "inter_w2", 400))));
        assertTrue(ad.ready);
        assertEquals(410, ad.interstitial.getECPM());
        // These reports are sent after onAdReady, so the test waits for all three instead of
        // reading them at once.
        waitUntil(() -> !server.reports("error_response2").isEmpty() && !server.reports("adv_request_merge_info").isEmpty()
                && !server.reports("traffic_response").isEmpty());
        // The first error report names the failed top layer's tag id, so a failure is reported per
        // source and not only per place.
        JSONObject error = new JSONObject(server.reports("error_response2").get(0));
        assertEquals("none", error.getJSONArray("error_info").getJSONObject(0).getString("tagid"));
    }

    @Test
    public void layerAndOverallTimeoutsEndTheRequest() throws Exception {
        // Every request using the "slow" tag waits 3000 ms for its answer. That is longer than the
        // 500 ms limits set below, so only the timers can end these requests.
        server.putCreative("slow", new JSONObject().put("price", 500).put("delay_ms", 3000).toString());
        server.putPlace(place("slow_layer").put("timeout", 500).put("ad_sources", sources(source(7, "slow", 500))).toString());
        server.putPlace(place("slow_all").put("all_time", 500).put("ad_sources", sources(source(7, "slow", 500))).toString());
        // The waterfall waits for the C2S bids here; the overall timeout still ends it.
        server.putPlace(place("slow_c2s").put("request_logic", 1).put("all_time", 500)
                .put("ad_sources", sources(source(7, "inter_w1", 500))).put("c2s_bid_ad_sources", sources(source(12, "slow", 100))).toString());
        // The waterfall source fails with no fill, so this place's bottom source, which answers
        // slowly, is what keeps the request pending.
        server.putPlace(place("slow_bottom").put("timeout", 500).put("ad_sources", sources(source(7, "none", 500)))
                .put("bottom_ad_sources", sources(source(13, "slow", 50))).toString());
        Ad layer = new Ad(activity, "slow_layer");
        Ad all = new Ad(activity, "slow_all");
        Ad c2s = new Ad(activity, "slow_c2s");
        Ad destroyed = new Ad(activity, "slow_bottom");
        // Proceeds only when all four slow answers and the no-fill are in flight, so every request
        // has reached its timed stage before the clock moves.
        waitUntil(() -> server.lines().stream().filter("ad slow 500"::equals).count() == 4
                && server.lines().contains("ad none no fill"));
        // The sleep and the zero-length advance let queued main-thread work run, so the bottom
        // ads' timer is armed before destroy.
        Thread.sleep(200);
        advance(0);
        // Destroyed while its bottom ads' timer runs, a request tells its listener nothing more.
        destroyed.interstitial.destroy();
        // 500 ms is exactly the shortened timeout or all_time of each place, so every timer fires
        // in this single step.
        advance(500);
        // slow_layer, which only shortens its layer timeout, fails with 20401. The two places that
        // shorten all_time both fail with 20408, even though slow_c2s waits on its C2S bid.
        assertEquals(20401, layer.error.getCode());
        assertEquals(20408, all.error.getCode());
        assertEquals(20408, c2s.error.getCode());
        // The destroyed request's timer also fired in this step, but its listener got no failure.
        assertNull(destroyed.error);
    }

    @Test
    public void selectionAmongWaterfallC2sApiS2sAndBottom() throws Exception {
        // A waterfall floor above the C2S price wins; the C2S loser hears the winner's price.
        Ad waterfall = load(place("wf").put("ad_sources", sources(source(7, "inter_w1", 700)))
                .put("c2s_bid_ad_sources", sources(source(12, "inter_c1", 100))));
        // The C2S source gets 520 here, which is still below the waterfall's 700 floor. The
        // loser's notice carries 520 as the winning price.
        assertEquals(520, waterfall.interstitial.getECPM());
        waitUntil(() -> noticed("result=loss&tagid=inter_c1&price=520"));

        Ad bottom = load(place("bottom").put("ad_sources", sources(source(7, "none", 500)))
                .put("bottom_ad_sources", sources(source(13, "inter_b1", 50))));
        // Network 7 gets no fill, so the bottom source (floor 50) fills at 60.
        assertEquals(60, bottom.interstitial.getECPM());

        // With has_api_bid set, an API bid of 650 wins over the waterfall's floor of 300.
        Ad api = load(place("api_1").put("has_api_bid", true).put("ad_sources", sources(source(7, "api_w1", 300))));
        assertEquals(650, api.interstitial.getECPM());
        api.interstitial.show(activity);
        waitUntil(() -> !server.reports("trigger_impress").isEmpty());
        // Showing the API-bid ad produces a trigger_impress report but no impress report.
        assertTrue(server.reports("impress").isEmpty());

        // Both S2S sources have floor 0, and one bid reaches 900, above the waterfall's floor of
        // 300. The first bidding notice shows network 21 won.
        Ad s2s = load(place("bid_1").put("ad_sources", sources(source(7, "bid_w1", 300)))
                .put("bid_ad_sources", sources(source(21, "bid_s1", 0), source(22, "bid_s2", 0))));
        assertEquals(900, s2s.interstitial.getECPM());
        waitUntil(() -> !server.reports("s2s_bidding_notice2").isEmpty());
        JSONObject notice = new JSONObject(server.reports("s2s_bidding_notice2").get(0));
        assertEquals(21, notice.getInt("adv_id"));
        assertEquals(1, notice.getInt("is_win"));

        // With no waterfall, a failed S2S bid leaves the API bid to fill.
        Ad apiOnly = load(place("api_1").put("has_api_bid", true).put("ad_sources", new JSONArray())
                .put("bid_ad_sources", sources(source(21, "none", 0))));
        // Network 21's "none" S2S bid fails and the waterfall is empty, yet the request succeeds
        // at the API bid's 650.
        assertNull(apiOnly.error);
        assertEquals(650, apiOnly.interstitial.getECPM());
    }

    @Test
    public void speedFirstCacheShowsTheCachedAdAtOnce() throws Exception {
        // The cache is on with enhanceTarget 1 and is_place_cache 1. The first run's losers are
        // kept for this place, and the second request is served from them.
        JSONObject place = place("fast").put("isOpenCache", true).put("enhanceTarget", 1).put("is_place_cache", 1)
                .put("ad_sources", sources(source(7, "inter_w1", 500)))
                .put("c2s_bid_ad_sources", sources(source(12, "inter_c1", 100)));
        Ad first = load(place);
        // The C2S bid (600) beats the waterfall floor (500), so the first run shows the C2S ad and
        // inter_w1 becomes a cached loser.
        assertEquals(600, first.interstitial.getECPM());
        Ad cached = load(place);
        // This request's fresh results refill the cache and leave the shown ad as it is.
        waitUntil(() -> server.reports("adv_response_merge_info").stream().filter(r -> r.contains("\"place_id\":\"fast\"")).count() == 2);
        // The second request hands back the cached inter_w1 at its earlier 520, even though this
        // run bid again.
        assertEquals(520, cached.interstitial.getECPM());
        cached.interstitial.show(activity);
        waitUntil(() -> !server.reports("impress").isEmpty());
        // The first request's end leaves the ad it handed to the cache alone.
        first.interstitial.destroy();
        // Destroying the first request leaves the dialog of the cached ad it gave away still
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject impress = new JSONObject(server.reports("impress").get(0));
        assertEquals("inter_w1", impress.getString("tagid"));
        assertEquals(1, impress.getInt("is_cached"));
        // The impress report marks the ad as cached ("1") from this place's own cache ("0" for the
        // public pool).
        assertEquals("0", impress.getString("public_ad_pool"));
    }

    @Test
    public void ecpmFirstCacheCompetesAndDropsCheaperSources() throws Exception {
        JSONObject place = place("ecpm").put("isOpenCache", true).put("enhanceTarget", 2).put("is_place_cache", 1)
                .put("ad_sources", sources(source(7, "inter_w1", 500)))
                .put("c2s_bid_ad_sources", sources(source(12, "inter_c1", 100)));
        // With enhanceTarget 2, the first run still fills at the C2S price of 600 and leaves
        // inter_w1 (520) in the cache.
        assertEquals(600, load(place).interstitial.getECPM());
        // The cached inter_w1 (520) joins the next run; inter_w3 (floor 300) is not asked for. The
        // layers were counted before that cut, so the run ends at its overall timeout.
        place.put("ad_sources", sources(source(7, "none", 800), source(7, "inter_w3", 300))).remove("c2s_bid_ad_sources");
        server.putPlace(place.toString());
        Ad second = new Ad(activity, "ecpm");
        waitUntil(() -> server.lines().contains("ad none no fill"));
        // The no-fill is seen first, then 20000 ms matches all_time, which ends the run with the
        // cached 520 ad as the result.
        advance(20000);
        assertTrue(second.ready);
        assertEquals(520, second.interstitial.getECPM());
        // No server line shows inter_w3 being served at 310, which confirms the cheaper source
        // below the cached price was never requested.
        assertFalse(server.lines().contains("ad inter_w3 310"));
    }

    @Test
    public void cacheKeepsTheBestLosersAndTellsTheEvictedOne() throws Exception {
        int[] prices = {700, 650, 500, 300};
        JSONArray bidders = new JSONArray();
        for (int i = 0; i < prices.length; i++) {
            server.putCreative("c" + i, new JSONObject().put("price", prices[i])
                    .put("lurl", "http://ads.example:8080/notice?result=loss&tagid=c" + i).toString());
            bidders.put(source(12, "c" + i, 100));
        }
        // A cache_queue_length of 3 combined with three losers makes the cache evict one.
        Ad ad = load(place("evict").put("isOpenCache", true).put("enhanceTarget", 1).put("is_place_cache", 1)
                .put("cache_queue_length", 3).put("c2s_bid_ad_sources", bidders));
        // c0 wins at 700. The losers are c1 (650), c2 (500) and c3 (300).
        assertEquals(700, ad.interstitial.getECPM());
        // Three losers go to the cache, which keeps two for position 3; the cheapest is told it lost.
        waitUntil(() -> noticed("result=loss&tagid=c3&price=650&second_price=500"));
        // c3 (300) gets the loss notice, with 650 as price and 500 as second_price. c1, which the
        // cache kept, is never told it lost.
        assertFalse(noticed("result=loss&tagid=c1"));
    }

    @Test
    public void preloadChainFillsTheSharedCacheThatServesTheNextRequest() throws Exception {
        // A plain load with no cache flags, which is followed by a preload request marked
        // is_proload "1" that fills the shared cache.
        load(place("first").put("ad_sources", sources(source(7, "inter_w1", 500))));
        waitUntil(() -> server.reports("traffic_request").stream().anyMatch(r -> r.contains("\"is_proload\":\"1\""))
                && server.lines().contains("ad pre_native_c1 600"));
        // Three traffic_response reports mark the point where the preload chain has finished.
        waitUntil(() -> server.reports("traffic_response").size() == 3);

        // use_public_adplace lets this place draw from the shared cache, which the earlier loads
        // filled.
        Ad shared = load(place("shared").put("isOpenCache", true).put("enhanceTarget", 1).put("use_public_adplace", 1)
                .put("ad_sources", sources(source(7, "inter_w3", 300))));
        // The shared pre_inter_c1 ad at 600 beats this place's only source, with floor 300. Its
        // impress report has public_ad_pool "1".
        assertEquals(600, shared.interstitial.getECPM());
        shared.interstitial.show(activity);
        waitUntil(() -> !server.reports("impress").isEmpty());
        JSONObject impress = new JSONObject(server.reports("impress").get(0));
        assertEquals("pre_inter_c1", impress.getString("tagid"));
        assertEquals("1", impress.getString("public_ad_pool"));
    }

    @Test
    public void impressionCountersCountPerPlace() throws Exception {
        // impress_freq_day 9 is stored under freqimpressFreqDay by these loads.
        JSONObject place = place("freq").put("impress_freq_day", 9).put("ad_sources", sources(source(7, "inter_w1", 500)));
        load(place);
        load(place);
        // Two loads with no show already raise the day and hour counters to 2.
        assertEquals(2, SPUtil.getInstance().getInt("freqlastDayShowNumber"));
        assertEquals(2, SPUtil.getInstance().getInt("freqlastHourShowNumber"));
        assertEquals(9, SPUtil.getInstance().getInt("freqimpressFreqDay"));
    }
}

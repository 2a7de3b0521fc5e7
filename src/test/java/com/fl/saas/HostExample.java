/*
 * Drives each host-side adapter end to end in one Robolectric test: GroMore's custom init and its
 * splash, banner, interstitial, reward, full-screen and native loaders, then TopOn's
 * bidding-then-payload adapters, then the ToBid reward adapter. Each ad is loaded, shown into the
 * screen FrameLayout or a dialog, clicked and closed. The test waits on the hosts' logged callback
 * lines before moving on. step() is the shared printing point: it flushes the host-tagged
 * ShadowLog lines gathered since the previous step and clears the log. Steps run in a fixed order
 * because later ones read earlier results, such as bid tokens by index.
 */
package com.fl.saas;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.LoadedAd;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.fl.saas.s2s.gromore.FLGromoreBannerLoader;
import com.fl.saas.s2s.gromore.FLGromoreCustomInit;
import com.fl.saas.s2s.gromore.FLGromoreFullVideoLoader;
import com.fl.saas.s2s.gromore.FLGromoreInterstitialLoader;
import com.fl.saas.s2s.gromore.FLGromoreNativeLoader;
import com.fl.saas.s2s.gromore.FLGromoreRewardVideoLoader;
import com.fl.saas.s2s.gromore.FLGromoreSplashLoader;
import com.fl.saas.s2s.tobid.FLToBidVideoAdapter;
import com.fl.saas.s2s.topon.FLTopOnBannerAdapter;
import com.fl.saas.s2s.topon.FLTopOnInterstitialAdapter;
import com.fl.saas.s2s.topon.FLTopOnMixNativeAd;
import com.fl.saas.s2s.topon.FLTopOnNativeAdapter;
import com.fl.saas.s2s.topon.FLTopOnRewardVideoAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the hosts' part, no more. It runs the GroMore init and loaders, the TopOn adapters
 * (bidding, then load by payload) and the ToBid adapter against the stand-in server; shows, clicks
 * and closes each ad; prints the hosts' log lines (the server prints its own).
 * Run: mvn -B -q test -Dtest=HostExample
 */
public class HostExample extends TestSupport {
    /**
     * Only log lines with one of these tags are printed by step(); lines with other tags are
     * dropped.
     */
    private static final List<String> HOSTS = Arrays.asList("GroMore", "TopOn", "ToBid");
    private ViewGroup screen;

    /**
     * Prints the hosts' lines logged since the last step, then starts the next one.
     */
    private static void step(String title) {
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (HOSTS.contains(log.tag)) {
                System.out.println(log.tag + ": " + log.msg);
            }
        }
        // Clearing after printing means each line is printed once, under the step in which it was
        // logged.
        ShadowLog.clear();
        System.out.println("== " + title);
    }

    private void await(String host, String line) throws InterruptedException {
        // Blocks through waitUntil until logged reports that tag and message, so host callbacks
        // are followed through their log lines rather than through listeners.
        waitUntil(() -> logged(host, line));
    }

    /**
     * The shown dialog's ad: a tap on its first view, then its close button.
     */
    private static void clickAndCloseDialog(boolean playToEnd) {
        // Expects the latest dialog's content to hold one ad view whose child 0 is the ad (a
        // VideoView for video ads) and whose child 1 is the close button. The casts and getChildAt
        // calls below depend on that layout.
        ViewGroup ad = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ad.getChildAt(0).performClick();
        if (playToEnd) {
            // Fires the VideoView's completion listener by hand, as if playback had ended; the
            // reward steps pass true and then wait for their reward lines.
            shadowOf((VideoView) ad.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        }
        ad.getChildAt(1).performClick();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs: map("slot_id", "banner_1", "app_id", "app_1")
        // gives two entries. An odd count throws on the last index, a repeated key keeps its last
        // value, and a non-String key throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void run() throws Exception {
        // Each inline ad is added to this FrameLayout, which is set as the activity's content so
        // that added views are attached.
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        step("GroMore init");
        new FLGromoreCustomInit().initializeADN(activity, new MediationCustomInitConfig("app_1"), new HashMap<>());
        await("GroMore", "callInitSuccess");

        step("GroMore splash");
        FLGromoreSplashLoader splash = new FLGromoreSplashLoader();
        splash.setBiddingType(1);
        splash.load(activity, new AdSlot(), new MediationCustomServiceConfig("splash_1"));
        await("GroMore", "callLoadSuccess");
        splash.showAd(screen);
        // The next line clicks child 0 of screen's first child, so the splash must be the first
        // view added to screen.
        await("GroMore", "callSplashAdShow");
        ((ViewGroup) screen.getChildAt(0)).getChildAt(0).performClick();
        // Nothing is awaited after the splash click; advance(6000) is the only pause before the
        // banner step.
        advance(6000);

        step("GroMore banner");
        FLGromoreBannerLoader banner = new FLGromoreBannerLoader();
        banner.load(activity, new AdSlot().setExpressViewAcceptedSize(320, 50), new MediationCustomServiceConfig("banner_1"));
        await("GroMore", "callLoadSuccess");
        screen.addView(banner.getAdView());
        // The loader's ad view wraps the ad, which is clicked in the same child 0 then child 1
        // order as clickAndCloseDialog.
        ViewGroup bannerAd = (ViewGroup) ((ViewGroup) banner.getAdView()).getChildAt(0);
        bannerAd.getChildAt(0).performClick();
        bannerAd.getChildAt(1).performClick();

        step("GroMore interstitial");
        FLGromoreInterstitialLoader interstitial = new FLGromoreInterstitialLoader();
        interstitial.load(activity, new AdSlot(), new MediationCustomServiceConfig("inter_1"));
        await("GroMore", "callLoadSuccess");
        interstitial.showAd(activity);
        // Awaiting the show line first makes the interstitial's dialog the latest one before
        // clickAndCloseDialog reads it.
        await("GroMore", "callInterstitialShow");
        clickAndCloseDialog(false);
        await("GroMore", "callInterstitialClosed");

        step("GroMore reward video");
        FLGromoreRewardVideoLoader reward = new FLGromoreRewardVideoLoader();
        // User id and user data travel on the AdSlot, and this step plays to the end before
        // waiting for the reward line.
        reward.load(activity, new AdSlot().setUserID("user_1").setUserData("level=3"), new MediationCustomServiceConfig("reward_1"));
        await("GroMore", "callAdVideoCache");
        reward.showAd(activity);
        await("GroMore", "callRewardVideoAdShow");
        clickAndCloseDialog(true);
        await("GroMore", "callRewardVideoRewardVerify");

        step("GroMore full-screen video");
        FLGromoreFullVideoLoader full = new FLGromoreFullVideoLoader();
        full.load(activity, new AdSlot(), new MediationCustomServiceConfig("full_1"));
        await("GroMore", "callAdVideoCache");
        full.showAd(activity);
        // No show line is awaited for full video, so the test polls the dialog itself until it is
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        clickAndCloseDialog(false);
        await("GroMore", "callFullVideoAdClosed");

        step("GroMore native (express)");
        List<MediationCustomNativeAd> gromoreAds = new ArrayList<>();
        FLGromoreNativeLoader nativeLoader = new FLGromoreNativeLoader() {
            @Override
            public void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
                // Captures the ads before passing them to super, because the test needs the native
                // ad objects themselves and not just a log line.
                gromoreAds.addAll(ads);
                super.callLoadSuccess(ads);
            }
        };
        nativeLoader.load(activity, new AdSlot().setExpressViewAcceptedSize(320, 0), new MediationCustomServiceConfig("native_1"));
        waitUntil(() -> !gromoreAds.isEmpty());
        MediationCustomNativeAd feed = gromoreAds.get(0);
        // render() comes before getExpressView, and the view is attached to screen before
        // callAdShow is awaited.
        feed.render();
        View express = feed.getExpressView();
        screen.addView(express);
        await("GroMore", "callAdShow");
        express.performClick();

        step("TopOn banner, interstitial, reward video and native: bidding, then load by payload");
        List<ATBiddingResult> bids = new ArrayList<>();
        List<LoadedAd> bidAds = new ArrayList<>();
        ATBiddingListener bidding = (result, ad) -> {
            // Each bidding callback appends its result and ad at the same index, so index n
            // belongs to the nth bid in call order: banner 0, interstitial 1, reward 2, native 3.
            bids.add(result);
            bidAds.add(ad);
            System.out.println("TopOn bidding result: " + result);
        };
        FLTopOnBannerAdapter toponBanner = new FLTopOnBannerAdapter();
        toponBanner.startBiddingRequest(activity, map("slot_id", "banner_1", "app_id", "app_1"), new HashMap<>(), bidding);
        // Waiting for the count to reach 1 ensures that bids.get(0) exists; its token becomes the
        // payload of the load.
        waitUntil(() -> bids.size() == 1);
        toponBanner.loadCustomNetworkAd(activity, map("slot_id", "banner_1", "payload", bids.get(0).token), new HashMap<>());
        screen.addView(toponBanner.getBannerView());
        ((ViewGroup) ((ViewGroup) toponBanner.getBannerView()).getChildAt(0)).getChildAt(0).performClick();

        FLTopOnInterstitialAdapter toponInterstitial = new FLTopOnInterstitialAdapter();
        toponInterstitial.startBiddingRequest(activity, map("slot_id", "inter_1", "app_id", "app_1"), new HashMap<>(), bidding);
        waitUntil(() -> bids.size() == 2);
        toponInterstitial.loadCustomNetworkAd(activity, map("slot_id", "inter_1", "payload", bids.get(1).token), new HashMap<>());
        toponInterstitial.show(activity);
        clickAndCloseDialog(false);
        await("TopOn", "onInterstitialAdClose");

        FLTopOnRewardVideoAdapter toponReward = new FLTopOnRewardVideoAdapter();
        // For reward, the user id and custom data go in the third map, not in the first.
        toponReward.startBiddingRequest(activity, map("slot_id", "reward_1", "app_id", "app_1"),
                map("user_id", "user_2", "user_custom_data", "level=4"), bidding);
        waitUntil(() -> bids.size() == 3);
        toponReward.loadCustomNetworkAd(activity, map("slot_id", "reward_1", "payload", bids.get(2).token), new HashMap<>());
        toponReward.show(activity);
        clickAndCloseDialog(true);
        await("TopOn", "onRewardedVideoAdClosed");

        FLTopOnNativeAdapter toponNative = new FLTopOnNativeAdapter();
        // The native size goes as key_width and key_height in the third map.
        toponNative.startBiddingRequest(activity, map("slot_id", "native_1", "app_id", "app_1"), map("key_width", 640, "key_height", 360), bidding);
        waitUntil(() -> bids.size() == 4);
        toponNative.loadCustomNetworkAd(activity, map("slot_id", "native_1", "payload", bids.get(3).token), new HashMap<>());
        FLTopOnMixNativeAd mixNative = (FLTopOnMixNativeAd) bidAds.get(3);
        ViewGroup container = mixNative.getCustomAdContainer();
        // prepare runs on the container before it is added to screen, and the impression line is
        // awaited afterwards.
        mixNative.prepare(container, new ATNativePrepareInfo());
        screen.addView(container);
        await("TopOn", "notifyAdImpression");
        container.performClick();

        step("ToBid reward video");
        FLToBidVideoAdapter tobid = new FLToBidVideoAdapter();
        tobid.setBiddingType(1);
        // ToBid takes the user id and extra in the first map and the placement in the second,
        // unlike TopOn's slot_id.
        tobid.loadAd(activity, map("userId", "user_3", "extra", "level=5"), map("placementId", "reward_1"));
        await("ToBid", "callLoadSuccess");
        tobid.showAd(activity, new HashMap<>(), new HashMap<>());
        clickAndCloseDialog(true);
        await("ToBid", "callVideoAdRewardWithData");
        // Reports a won bid at the price "12.9" after the ad has been shown and closed.
        tobid.notifyBiddingResult(true, "12.9", new HashMap<>());
        waitUntil(() -> server.reports("click").size() >= 10);
        // This last step() flushes the ToBid lines logged since the "ToBid reward video" step.
        step("done");
    }
}

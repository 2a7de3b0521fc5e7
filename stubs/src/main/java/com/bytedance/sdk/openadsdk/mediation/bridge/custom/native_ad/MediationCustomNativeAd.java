// Stand-in for the GroMore host's custom native ad base: only the members this project's native ad uses; calls and material setters are logged.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

import java.util.List;

public abstract class MediationCustomNativeAd {

    private boolean expressAd;

    public abstract View getVideoView();

    public abstract View getExpressView();

    /**
     * The host's entry for a self-rendered ad; the base does nothing.
     */
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews,
                             List<View> creativeViews, List<View> directDownloadViews, MediationViewBinder binder) {
    }

    /**
     * The host's entry for an express ad; the base does nothing.
     */
    public void render() {
    }

    public void onDestroy() {
    }

    /**
     * The host's part: whether the ad said it is an express ad (render) or self-rendered (registerView).
     */
    public boolean isExpressAd() {
        return expressAd;
    }

    public void setBiddingPrice(double price) {
        Log.i("GroMore", "setBiddingPrice " + price);
    }

    public void setExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
        Log.i("GroMore", "setExpressAd " + expressAd);
    }

    public void setTitle(String title) {
        Log.i("GroMore", "setTitle " + title);
    }

    public void setDescription(String description) {
        Log.i("GroMore", "setDescription " + description);
    }

    public void setImageUrl(String imageUrl) {
        Log.i("GroMore", "setImageUrl " + imageUrl);
    }

    public void setImageWidth(int width) {
        Log.i("GroMore", "setImageWidth " + width);
    }

    public void setImageHeight(int height) {
        Log.i("GroMore", "setImageHeight " + height);
    }

    public void setActionText(String actionText) {
        Log.i("GroMore", "setActionText " + actionText);
    }

    public void setImageList(List<String> imageList) {
        Log.i("GroMore", "setImageList " + imageList);
    }

    public void setAdImageMode(int mode) {
        Log.i("GroMore", "setAdImageMode " + mode);
    }

    public void setNativeAdAppInfo(MediationNativeAdAppInfo appInfo) {
        Log.i("GroMore", "setNativeAdAppInfo " + appInfo);
    }

    public void callRenderSuccess(float width, float height) {
        Log.i("GroMore", "callRenderSuccess " + width + " " + height);
    }

    public void callRenderFail(View view, int code, String msg) {
        Log.i("GroMore", "callRenderFail " + view + " " + code + " " + msg);
    }

    public void callAdShow() {
        Log.i("GroMore", "callAdShow");
    }

    public void callAdClick() {
        Log.i("GroMore", "callAdClick");
    }

    public void callDislikeSelected(int position, String value) {
        Log.i("GroMore", "callDislikeSelected " + position + " " + value);
    }

    public void callVideoStart() {
        Log.i("GroMore", "callVideoStart");
    }

    public void callVideoCompleted() {
        Log.i("GroMore", "callVideoCompleted");
    }
}

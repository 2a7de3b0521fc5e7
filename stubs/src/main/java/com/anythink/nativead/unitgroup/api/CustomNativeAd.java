// Stand-in for the TopOn host's custom native ad base: only the members this project's native ad uses; notify calls and material setters are logged.
package com.anythink.nativead.unitgroup.api;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.LoadedAd;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.List;

public abstract class CustomNativeAd extends LoadedAd {

    /**
     * The host binds the ad to its view here.
     */
    public abstract void prepare(View view, ATNativePrepareInfo prepareInfo);

    public abstract boolean isNativeExpress();

    /**
     * The container the host shows.
     */
    public abstract ViewGroup getCustomAdContainer();

    public View getAdMediaView(Object... args) {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public void registerDownloadConfirmListener() {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }

    /**
     * Each material setter here only logs its value, unlike TopOn's CustomNativeAd, which keeps
     * the value for the host to read back.
     */
    public void setTitle(String title) {
        Log.i("TopOn", "setTitle " + title);
    }

    public void setDescriptionText(String text) {
        Log.i("TopOn", "setDescriptionText " + text);
    }

    public void setIconImageUrl(String url) {
        Log.i("TopOn", "setIconImageUrl " + url);
    }

    public void setMainImageUrl(String url) {
        Log.i("TopOn", "setMainImageUrl " + url);
    }

    public void setImageUrlList(List<String> urls) {
        Log.i("TopOn", "setImageUrlList " + urls);
    }

    public void setCallToActionText(String text) {
        Log.i("TopOn", "setCallToActionText " + text);
    }

    public void setVideoUrl(String url) {
        Log.i("TopOn", "setVideoUrl " + url);
    }

    public void setVideoDuration(double duration) {
        Log.i("TopOn", "setVideoDuration " + duration);
    }

    public void notifyAdImpression() {
        Log.i("TopOn", "notifyAdImpression");
    }

    public void notifyAdClicked() {
        Log.i("TopOn", "notifyAdClicked");
    }

    public void notifyAdDislikeClick() {
        Log.i("TopOn", "notifyAdDislikeClick");
    }

    public void notifyAdVideoStart() {
        Log.i("TopOn", "notifyAdVideoStart");
    }

    public void notifyAdVideoEnd() {
        Log.i("TopOn", "notifyAdVideoEnd");
    }
}

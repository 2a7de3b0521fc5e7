/*
 * Turns a loaded mixed-native ad into TopOn's CustomNativeAd. The constructor copies the ad's
 * material (title, texts, image and video URLs, video duration) into the base class. It also wires
 * the ad's event listener so impressions, clicks, closes and video start and end become the
 * matching notify calls. A single NativeAdView is created then; prepare later renders the ad into
 * it, and getCustomAdContainer hands out that same view.
 */
package com.fl.saas.s2s.topon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.List;

public class FLTopOnMixNativeAd extends CustomNativeAd {

    private final static String TAG = CommConstant.getClassTag("FL", FLTopOnMixNativeAd.class);

    /**
     * Context given at construction; prepare falls back to it for the Activity when the passed
     * view's context is not one.
     */
    private Context mContext;
    /**
     * Wrapped ad; every material getter and render call in this class goes through it.
     */
    private NativeAd mNativeAd;

    public FLTopOnMixNativeAd(Context context, NativeAd nativeAd) {

        mContext = context;
        mNativeAd = nativeAd;
        setAdData();
    }

    /**
     * Created once in setAdData and reused; renderAdContainer fills it in both branches of
     * prepare.
     */
    private NativeAdView nativeAdView;


    /**
     * Reads every field from getAdMaterial on each call, so calling it again refreshes the
     * base-class values. The listener is replaced each time, while the view is kept because of the
     * null check.
     */
    public void setAdData() {

        setTitle(mNativeAd.getAdMaterial().getTitle());

        setDescriptionText(mNativeAd.getAdMaterial().getDescription());

        setIconImageUrl(mNativeAd.getAdMaterial().getIconUrl());

        setMainImageUrl(mNativeAd.getAdMaterial().getMainImageUrl());

        setImageUrlList(mNativeAd.getAdMaterial().getImageUrlList());

        setCallToActionText(mNativeAd.getAdMaterial().getCallToAction());

        setVideoUrl(mNativeAd.getAdMaterial().getVideoUrl());

        setVideoDuration(mNativeAd.getAdMaterial().getVideoDuration());

        // onAdFailed only logs and onAdVideoProgress is empty, so neither event reaches TopOn; a
        // close is reported to TopOn as a dislike click.
        mNativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdFailed(NativeAdView view, YdError error) {
                LogcatUtil.d(TAG, "onAdFailed");
            }

            @Override
            public void onAdImpressed(NativeAdView view) {
                LogcatUtil.d(TAG, "onAdImpressed");

                notifyAdImpression();
            }

            @Override
            public void onAdClicked(NativeAdView view) {
                LogcatUtil.d(TAG, "onAdClicked");
                notifyAdClicked();
            }

            @Override
            public void onAdClose(NativeAdView view) {
                LogcatUtil.d(TAG, "onAdClose");
                notifyAdDislikeClick();
            }

            @Override
            public void onAdVideoStart(NativeAdView view) {
                LogcatUtil.d(TAG, "onAdVideoStart");
                notifyAdVideoStart();
            }

            @Override
            public void onAdVideoEnd(NativeAdView view) {
                LogcatUtil.d(TAG, "onAdVideoEnd");
                notifyAdVideoEnd();
            }

            @Override
            public void onAdVideoProgress(NativeAdView view, long progress) {

            }
        });
        if (nativeAdView == null) {
            nativeAdView = new NativeAdView(mContext);
        }

    }

    /**
     * Picks the render mode from isNativeExpress. The Activity handed to the ad comes from the
     * view's context if that is an Activity, else from mContext; when neither is one, nothing is
     * rendered or prepared. Express ads render with no host view and get only the Activity.
     * Self-rendered ads render around the given view and also get the close, CTA and click views
     * from TopOn's prepare info.
     */
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        if (mNativeAd != null) {
            if (isNativeExpress()) {//自渲染模版逻辑
                if (view != null && view.getContext() instanceof Activity) {
                    mNativeAd.renderAdContainer(nativeAdView, null);
                    NativePrepareInfo prepareInfo = new NativePrepareInfo();
                    prepareInfo.setActivity((Activity) view.getContext());
                    mNativeAd.prepare(prepareInfo);//渲染广告点击区域

                } else {
                    if (mContext instanceof Activity) {
                        mNativeAd.renderAdContainer(nativeAdView, null);

                        NativePrepareInfo prepareInfo = new NativePrepareInfo();
                        prepareInfo.setActivity((Activity) mContext);
                        mNativeAd.prepare(prepareInfo);//渲染广告点击区域
                    }
                }

            } else {
                if (view != null && view.getContext() instanceof Activity) {
                    mNativeAd.renderAdContainer(nativeAdView, view);

                    NativePrepareInfo prepareInfo = new NativePrepareInfo();
                    prepareInfo.setActivity((Activity) view.getContext());
                    prepareInfo.setCloseView(nativePrepareInfo.getCloseView());
                    List<View> clickViewList = nativePrepareInfo.getClickViewList();
                    prepareInfo.setCtaView(nativePrepareInfo.getCtaView());
                    // The click list is copied into an array; an empty list gives an empty array.
                    prepareInfo.setClickView(clickViewList.toArray(new View[0]));
                    mNativeAd.prepare(prepareInfo);//渲染广告点击区域

                } else {
                    if (mContext instanceof Activity) {

                        // Here view may be null, since this branch is reached when view is null or
                        // when its context is not an Activity.
                        mNativeAd.renderAdContainer(nativeAdView, view);


                        NativePrepareInfo prepareInfo = new NativePrepareInfo();
                        prepareInfo.setActivity((Activity) mContext);
                        prepareInfo.setCloseView(nativePrepareInfo.getCloseView());
                        List<View> clickViewList = nativePrepareInfo.getClickViewList();
                        prepareInfo.setCtaView(nativePrepareInfo.getCtaView());
                        prepareInfo.setClickView(clickViewList.toArray(new View[0]));
                        mNativeAd.prepare(prepareInfo);//渲染广告点击区域
                    }
                }

            }
        }
    }

    /**
     * Reads the wrapped ad directly; prepare only calls this after checking that mNativeAd is set.
     */
    public boolean isNativeExpress() {
        return mNativeAd.isNativeExpress();
    }

    @Override
    public View getAdMediaView(Object... object) {
        if (mNativeAd != null) {
            return mNativeAd.getAdMaterial().getAdMediaView();
        }
        return super.getAdMediaView(object);
    }

    @Override
    public void registerDownloadConfirmListener() {
        super.registerDownloadConfirmListener();
    }

    @Override
    public void clear(View view) {
        super.clear(view);
    }

    @Override
    public Bitmap getAdLogo() {
        if (mNativeAd != null) {
            return mNativeAd.getAdMaterial().getAdLogo();
        }
        return super.getAdLogo();
    }

    /**
     * Exposes the NativeAdView that prepare renders into, so callers get the same instance before
     * and after prepare.
     */
    public ViewGroup getCustomAdContainer() {
        return nativeAdView;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}

/*
 * Wraps a loaded NativeAd as a mediation custom native ad. The constructor marks the ad as express
 * or self-render. For self-render it copies title, images, media view, image mode and app info
 * into the mediation fields. It also installs a listener that passes impression, click, close,
 * video and failure events to mediation callbacks. registerView wraps the host's view group in a
 * NativeAdView container, renders into it and prepares the click and CTA views. render and
 * getExpressView build the container lazily through ensureExpressView. onDestroy releases the ad.
 */
package com.fl.saas.s2s.gromore;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdAppInfo;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativeMaterial;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.common.util.ViewHelper;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.List;

public class FLGromoreFeedNativeAd extends MediationCustomNativeAd {

    private static final String TAG = CommConstant.getClassTag("FLGromore", FLGromoreFeedNativeAd.class);

    /**
     * Container for rendering. It is created by ensureExpressView or registerView and reused after
     * that.
     */
    private NativeAdView expressView;
    /**
     * Null when the constructor rejected its input or after onDestroy. The render paths then take
     * their failure branch.
     */
    private NativeAd mNativeAd;
    /**
     * Wraps the material's media view so it can be returned from getVideoView. It is null when the
     * material has no media view.
     */
    private FrameLayout mediaView;
    private Context mContext;

    public FLGromoreFeedNativeAd(NativeAd nativeAd, Context context) {
        // On a null ad or a non-Activity context, failure is reported and no field is set. The
        // listener is not installed, and later render and registerView calls report failure code
        // 111.
        if (nativeAd == null || !(context instanceof Activity)) {
            callRenderFail(null, -1, "context fail,need activity");
            return;
        }

        mNativeAd = nativeAd;
        mContext = context;

        if (nativeAd.isNativeExpress()) {
            setExpressAd(true);//如果是模板类型广告，则调用setExpressAd(true)
        } else {
            setExpressAd(false);
            NativeMaterial material = nativeAd.getAdMaterial();
            if (material != null) {
                View mediaView = material.getAdMediaView();
                if (mediaView != null) {
                    // The SDK view goes inside a new FrameLayout, not straight to the mediation
                    // side.
                    this.mediaView = new FrameLayout(context);
                    this.mediaView.addView(mediaView);
                }
                setTitle(material.getTitle());
                setDescription(material.getDescription());
                setImageUrl(material.getMainImageUrl());
                setImageWidth(material.getSize().getWidth());
                setImageHeight(material.getSize().getHeight());
                setActionText(material.getCallToAction());
                setImageList(material.getImageUrlList());

                // 将素材类型映射为聚合SDK的图片模式
                int imageMode = -1;
                // Trace of the mapping: type 1 gives mode 2, type 2 gives mode 4, type 3 gives
                // mode 5, and any other type keeps -1.
                int type = material.getAdType();
                if (type == 3) {
                    imageMode = 5;
                } else if (type == 1) {
                    imageMode = 2;
                } else if (type == 2) {
                    imageMode = 4;
                }
                setAdImageMode(imageMode);

                NativeAdAppInfo appInfo = material.getAdAppInfo();
                // App info is set only when the material provides it.
                if (appInfo != null) {
                    setNativeAdAppInfo(getMediationNativeAdAppInfo(appInfo));
                }
            }

        }
        mNativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed(NativeAdView nativeAdView) {
                LogcatUtil.d(TAG, "onAdImpressed");
                callAdShow();
            }

            @Override
            public void onAdClicked(NativeAdView nativeAdView) {
                LogcatUtil.d(TAG, "onAdClicked");
                callAdClick();
            }

            @Override
            public void onAdClose(NativeAdView nativeAdView) {
                LogcatUtil.d(TAG, "onAdClose");
                // Closing is reported as a dislike selection with code -1 and a fixed reason text.
                callDislikeSelected(-1, "点击关闭");
            }

            @Override
            public void onAdVideoStart(NativeAdView nativeAdView) {
                LogcatUtil.d(TAG, "onAdVideoStart");
                callVideoStart();
            }

            @Override
            public void onAdVideoEnd(NativeAdView nativeAdView) {
                LogcatUtil.d(TAG, "onAdVideoEnd");
                callVideoCompleted();
            }

            @Override
            public void onAdVideoProgress(NativeAdView view, long progress) {
            }

            @Override
            public void onAdFailed(NativeAdView view, YdError error) {
                LogcatUtil.d(TAG, "onAdFailed");
                callRenderFail(null, error.getCode(), error.getMsg());
            }
        });
    }

    /**
     * Copies the fields one to one. The publisher becomes the author name, and the privacy URL
     * becomes the privacy agreement.
     */
    private static MediationNativeAdAppInfo getMediationNativeAdAppInfo(NativeAdAppInfo appInfo) {
        MediationNativeAdAppInfo mediationNativeAdAppInfo = new MediationNativeAdAppInfo();
        mediationNativeAdAppInfo.setAppName(appInfo.getAppName());
        mediationNativeAdAppInfo.setAuthorName(appInfo.getPublisher());
        mediationNativeAdAppInfo.setFunctionDescUrl(appInfo.getFunctionUrl());
        mediationNativeAdAppInfo.setPermissionsUrl(appInfo.getAppPermissionUrl());
        mediationNativeAdAppInfo.setPrivacyAgreement(appInfo.getAppPrivacyUrl());
        mediationNativeAdAppInfo.setVersionName(appInfo.getAppVersion());
        return mediationNativeAdAppInfo;
    }

    /**
     * Builds the container only once, and only when both the ad and its material exist. The
     * container holds the material's media view.
     */
    private void ensureExpressView() {
        if (expressView == null && mNativeAd != null && mNativeAd.getAdMaterial() != null) {
            expressView = new NativeAdView(mContext);
            expressView.addView(mNativeAd.getAdMaterial().getAdMediaView());
        }
    }

    @Override
    public View getVideoView() {
        return mediaView;
    }

    @Override
    public void registerView(Activity activity, ViewGroup viewGroup, List<View> primaryViews,
                             List<View> secondaryViews, List<View> tertiaryViews, MediationViewBinder binder) {
        // The superclass is called first, then the SDK-side wiring follows.
        super.registerView(activity, viewGroup, primaryViews, secondaryViews, tertiaryViews, binder);
        // If ensureExpressView has not built the container yet, an empty one is created from the
        // activity.
        if (expressView == null) {
            expressView = new NativeAdView(activity);
        }

        if (mNativeAd != null) {
            // Detaches the reused container from any earlier parent. Android refuses to add a view
            // that already has a parent.
            ViewHelper.removeParent(expressView);
            // 判断viewGroup前面是否有parent若有则移除
            ViewParent viewGroupParent = viewGroup.getParent();
            // When viewGroup sits in a layout, the container takes its place there, at its index
            // and with its layout params, and wraps it. Without a parent, viewGroup is left as is
            // and the container stays unattached.
            if (viewGroupParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewGroupParent;
                // Index and layout params are read before removal, so the container takes
                // viewGroup's exact slot and sizing.
                int index = parent.indexOfChild(viewGroup);
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                parent.removeView(viewGroup);
                expressView.addView(viewGroup, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 将wrapView添加到container
                parent.addView(expressView, index, params);
            }

            // Unlike render, the host's view group is passed as the second argument.
            mNativeAd.renderAdContainer(expressView, viewGroup);
            NativePrepareInfo info = new NativePrepareInfo();
            info.setActivity(activity);
            //clickViews 点击区域 需外部传进来
            if (primaryViews != null) {
                // The click and CTA lists are optional; a null list is not passed on.
                info.setClickView(primaryViews.toArray(new View[0]));
            }
            //ctaViews 行动按钮 需外部传进来
            if (secondaryViews != null) {
                info.setCtaView(secondaryViews.toArray(new View[0]));
            }

            // Prepare runs after rendering, and only then is success reported.
            mNativeAd.prepare(info);
            callRenderSuccess(-1f, -2f);

        } else {
            callRenderFail(null, 111, "render fail");
        }
    }

    /**
     * 模板类广告渲染，渲染成功后调用callRenderSuccess。
     */
    @Override
    public void render() {
        // Unlike registerView, no host view group is passed to renderAdContainer.
        super.render();
        ensureExpressView();
        if (mNativeAd != null && expressView != null) {
            mNativeAd.renderAdContainer(expressView, null);
            NativePrepareInfo info = new NativePrepareInfo();
            // mNativeAd is kept only when the constructor got an Activity, so this cast runs only
            // with an Activity.
            info.setActivity((Activity) mContext);
            mNativeAd.prepare(info);
            callRenderSuccess(-1f, -2f);
        } else {
            callRenderFail(null, 111, "render fail");
        }
    }

    @Override
    public View getExpressView() {
        // May return null when the ad was rejected, destroyed or has no material.
        ensureExpressView();
        return expressView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the SDK ad and drops the reference, so later render calls report failure.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

}

/*
 * Serves as the loaded ad, its material and its cycle partner at once: onReady hands this same
 * object to the load listener. The material getters read fields of the creative JSON, falling back
 * to empty text or defaults. renderAdContainer fills the container and waits for it to reach the
 * window to report one impression. It also starts the swap timer when a partner ad is set. prepare
 * binds the click and close views, and each click or close is passed to the event listener with
 * the current container. stopCycle, releaseViews and destroy unwind the views of both partners.
 */
package com.fl.saas.base.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdAppInfo;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.api.mixNative.NativeMaterial;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.interfaces.MixNativeCycleDataListener;
import com.fl.saas.base.manager.MixNativeManager;
import com.fl.saas.common.util.ViewHelper;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The mix native ad: its material comes from the creative; an express ad ("express": 1) is shown
 * in a view the SDK builds, a self-rendered one in the caller's view. On a cycle place it takes
 * turns in its container with another loaded ad.
 */
public class ApiNativeAdapter extends ApiAdAdapter<NativeLoadListener>
        implements NativeAd, NativeMaterial, MixNativeCycleDataListener {
    private NativeEventListener eventListener;
    private NativeAdView container;
    private Activity activity;
    private View mediaView;
    /**
     * Set only when renderAdContainer receives no view and finds the container empty.
     */
    private View expressView;
    /**
     * Close button added over a media view that the host placed in the container itself.
     */
    private View closeView;
    private Bitmap logo;
    /**
     * Created once, so it can be removed from whichever container it was added to.
     */
    private View.OnAttachStateChangeListener attachListener;
    private boolean impressed;
    private boolean videoStarted;

    /**
     * Partner state: cycleHandler is non-null while the swap timer runs, ownViews holds this ad's
     * children while the partner is shown, and cycleShown keeps the partner's impression to one.
     */
    private ApiNativeAdapter cycleAd;
    private int cycleSeconds;
    private Handler cycleHandler;
    private View cycleView;
    private List<View> ownViews;
    private boolean showingCycle;
    private boolean cycleShown;

    @Override
    protected void onReady() {
        NativeLoadListener listener = getListener();
        if (listener != null) {
            listener.onNativeAdLoaded(this);
        }
    }

    @Override
    public NativeMaterial getAdMaterial() {
        return this;
    }

    @Override
    public void setNativeEventListener(NativeEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean isNativeExpress() {
        // Before a creative is loaded, or when "express" is anything but 1, the ad counts as
        // self-rendered.
        return creative != null && creative.optInt("express") == 1;
    }

    @Override
    public int getECPM() {
        // The price comes from the ad source, not from the creative's "price" field.
        return getAdSource().getAdvPrice();
    }

    @Override
    public void biddingResultUpload(boolean isWin, int price, int secondPrice) {
        // This interface carries no second advertiser, so 0 is sent for it.
        biddingResult(isWin, price, secondPrice, 0);
    }

    @Override
    public void renderAdContainer(NativeAdView container, View view) {
        if (container == null) {
            return;
        }
        // The listener is removed from the old container first, so that container can no longer
        // cause an impression.
        if (this.container != container) {
            unwatchImpression();
            this.container = container;
        }
        // There are three cases. A caller view is moved in unless it is already there. With no
        // view, an empty container gets the express view. A container already holding the cached
        // media view gets only a close button. Otherwise nothing is added.
        if (view != null) {
            if (view.getParent() != container) {
                ViewHelper.removeParent(view);
                container.addView(view);
            }
        } else if (container.getChildCount() == 0) {
            // Built with this ad as owner, so its close button notifies this ad. Clicks on it
            // still need prepare.
            expressView = buildExpressView(container.getContext(), this);
            container.addView(expressView, expressLayoutParams(container.getContext()));
        } else if (mediaView != null && mediaView.getParent() == container
                && (closeView == null || closeView.getParent() != container)) {
            // The host put the media view in itself: only the close button is added over it.
            closeView = ApiInterstitialAdapter.closeButton(container.getContext(), v -> notifyClose());
            container.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Both calls return at once after the first impression or once the timer runs, so
        // rendering again neither repeats the impression nor adds a second timer.
        watchImpression();
        startCycle();
    }

    @Override
    public void prepare(NativePrepareInfo info) {
        if (info == null) {
            return;
        }
        activity = info.getActivity();
        // The non-short-circuit |= binds the CTA views even when click views were already bound.
        boolean bound = bindClick(info.getClickViews());
        bound |= bindClick(info.getCtaViews());
        // The container serves as fallback only if it was rendered before prepare. Called earlier,
        // an ad with no click views gets no click binding.
        if (!bound && container != null) {
            container.setOnClickListener(this::onClick);
        }
        if (info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(v -> notifyClose());
        }
    }

    private boolean bindClick(View[] views) {
        boolean bound = false;
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(this::onClick);
                    bound = true;
                }
            }
        }
        return bound;
    }

    /**
     * The click goes to the ad on screen, which is the other one while a cycle shows it.
     */
    private void onClick(View view) {
        // While the partner is on screen, its click url opens and its click is reported. The event
        // listener still gets this container.
        ApiNativeAdapter shown = showingCycle && cycleAd != null ? cycleAd : this;
        // A non-Activity context makes onAdClicked add FLAG_ACTIVITY_NEW_TASK.
        shown.onAdClicked(activity != null ? activity : view.getContext());
        if (eventListener != null) {
            eventListener.onAdClicked(container);
        }
    }

    private void notifyClose() {
        if (eventListener != null) {
            eventListener.onAdClose(container);
        }
    }

    /**
     * The media view and the title, with a close button; clicks on it are this owner's clicks.
     */
    private View buildExpressView(Context context, ApiNativeAdapter owner) {
        // The material comes from this ad, which may be the partner, while close and clicks go to
        // the owner.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        View media = getAdMediaView();
        // The media view is cached, and a view may have only one parent, so it is detached before
        // being added again.
        ViewHelper.removeParent(media);
        layout.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setText(getTitle());
        layout.addView(title);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        layout.addView(ApiInterstitialAdapter.closeButton(context, v -> owner.notifyClose()), closeParams);
        // For an ad's own express view, clicks come from what prepare binds instead.
        if (owner != this) {
            layout.setOnClickListener(owner::onClick);
        }
        return layout;
    }

    /**
     * The express size asked for (dp), no wider than the screen; no height means wrap.
     */
    private FrameLayout.LayoutParams expressLayoutParams(Context context) {
        AdParams params = api instanceof MixNativeManager ? ((MixNativeManager) api).getAdParams() : null;
        float density = context.getResources().getDisplayMetrics().density;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (params != null) {
            // For example, 300 dp at density 2.75 is 825 px, kept on a 1080 px wide screen. A
            // width of zero or one reaching the screen width falls back to MATCH_PARENT.
            int px = (int) (params.getExpressWidth() * density);
            if (px > 0 && px < context.getResources().getDisplayMetrics().widthPixels) {
                width = px;
            }
            if (params.getExpressHeight() > 0) {
                height = (int) (params.getExpressHeight() * density);
            }
        }
        return new FrameLayout.LayoutParams(width, height);
    }

    private void watchImpression() {
        if (impressed) {
            return;
        }
        // An already attached container counts as seen right away.
        if (container.isAttachedToWindow()) {
            impress();
            return;
        }
        if (attachListener == null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    impress();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };
        }
        // Removing before adding keeps a re-render from registering the listener twice.
        container.removeOnAttachStateChangeListener(attachListener);
        container.addOnAttachStateChangeListener(attachListener);
    }

    private void unwatchImpression() {
        if (container != null && attachListener != null) {
            container.removeOnAttachStateChangeListener(attachListener);
        }
    }

    private void impress() {
        if (impressed || container == null) {
            return;
        }
        // Set first and the listener detached, so no later attach reports again. A container
        // released in the meantime reports nothing.
        impressed = true;
        unwatchImpression();
        onAdShown();
        if (eventListener != null) {
            eventListener.onAdImpressed(container);
        }
    }

    @Override
    public String getTitle() {
        return str("title");
    }

    @Override
    public String getDescription() {
        return str("desc");
    }

    @Override
    public String getIconUrl() {
        return str("icon_url");
    }

    @Override
    public String getMainImageUrl() {
        return str("image_url");
    }

    @Override
    public List<String> getImageUrlList() {
        List<String> list = new ArrayList<>();
        // "image_list" wins when present, with each entry read as text. Otherwise the main image
        // alone is used, or the list stays empty.
        JSONArray images = creative == null ? null : creative.optJSONArray("image_list");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                list.add(images.optString(i));
            }
        } else if (!TextUtils.isEmpty(getMainImageUrl())) {
            list.add(getMainImageUrl());
        }
        return list;
    }

    @Override
    public String getCallToAction() {
        return str("cta");
    }

    @Override
    public String getVideoUrl() {
        return str("video_url");
    }

    @Override
    public double getVideoDuration() {
        return creative == null ? 0 : creative.optDouble("video_duration", 0);
    }

    @Override
    public View getAdMediaView() {
        // Built once and cached; the same instance is used in the caller's layout, in the express
        // view and in the partner's cycle view.
        if (mediaView == null) {
            Context context = viewContext();
            // A video ad without a video url falls back to the image.
            if (getAdType() == 3 && !TextUtils.isEmpty(getVideoUrl())) {
                mediaView = createVideoView(context);
            } else {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loadImage(image, getMainImageUrl());
                mediaView = image;
            }
        }
        return mediaView;
    }

    /**
     * Plays while on screen; its first start and its end are told to the event listener.
     */
    private VideoView createVideoView(Context context) {
        VideoView video = new VideoView(context);
        video.setVideoURI(Uri.parse(getVideoUrl()));
        video.setOnCompletionListener(mp -> {
            if (eventListener != null) {
                eventListener.onAdVideoEnd(container);
            }
        });
        // Handled, so VideoView shows no error dialog (which would need an Activity window).
        video.setOnErrorListener((mp, what, extra) -> true);
        video.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Starts on every attach and pauses on detach, so a cycle swap pauses and resumes
                // the video. onAdVideoStart is sent only once.
                video.start();
                if (!videoStarted) {
                    videoStarted = true;
                    if (eventListener != null) {
                        eventListener.onAdVideoStart(container);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                video.pause();
            }
        });
        return video;
    }

    @Override
    public Bitmap getAdLogo() {
        if (logo == null) {
            // The relative name resolves in NativeAd's package. A missing resource or an image
            // that cannot be decoded leaves the logo null, and the load is tried again on the next
            // call.
            try (InputStream in = NativeAd.class.getResourceAsStream("ad_logo.png")) {
                logo = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logo;
    }

    @Override
    public Size getSize() {
        // A missing width or height reads as 0.
        return creative == null ? new Size(0, 0) : new Size(creative.optInt("width"), creative.optInt("height"));
    }

    @Override
    public int getAdType() {
        // A missing "ad_type" means 1, an image. Before loading, the type is 0.
        return creative == null ? 0 : creative.optInt("ad_type", 1);
    }

    @Override
    public NativeAdAppInfo getAdAppInfo() {
        // A new object on each call; its getters read the creative as it is at that moment.
        return new NativeAdAppInfo() {
            @Override
            public String getAppName() {
                return str("app_name");
            }

            @Override
            public String getPublisher() {
                return str("publisher");
            }

            @Override
            public String getAppVersion() {
                return str("app_version");
            }

            @Override
            public String getAppPrivacyUrl() {
                return str("privacy_url");
            }

            @Override
            public String getAppPermissionUrl() {
                return str("permission_url");
            }

            @Override
            public String getFunctionUrl() {
                return str("function_url");
            }
        };
    }

    @Override
    public Object getCycleNativeAd() {
        return this;
    }

    @Override
    public void setCycleNativeAd(Object cycleNativeAd, int interval) {
        // Anything but another ApiNativeAdapter with a positive interval is ignored without
        // notice.
        if (cycleNativeAd instanceof ApiNativeAdapter && cycleNativeAd != this && interval > 0) {
            cycleAd = (ApiNativeAdapter) cycleNativeAd;
            cycleSeconds = interval;
            // If the ad is already rendered, the timer starts now; otherwise renderAdContainer
            // starts it.
            startCycle();
        }
    }

    /**
     * Starts once this ad is rendered.
     */
    private void startCycle() {
        if (cycleAd == null || container == null || cycleHandler != null) {
            return;
        }
        cycleHandler = new Handler(Looper.getMainLooper());
        // The interval is in seconds: 5 becomes 5000 ms until the first swap.
        cycleHandler.postDelayed(cycleTask, cycleSeconds * 1000L);
    }

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (container == null || cycleAd == null || cycleHandler == null) {
                return;
            }
            if (!showingCycle) {
                // Ticks alternate. The first one saves this ad's children and shows the partner's
                // view, which is built once and reused. The next one puts the saved children back.
                ownViews = new ArrayList<>();
                for (int i = 0; i < container.getChildCount(); i++) {
                    ownViews.add(container.getChildAt(i));
                }
                if (cycleView == null) {
                    cycleView = cycleAd.buildExpressView(container.getContext(), ApiNativeAdapter.this);
                }
                container.removeAllViews();
                container.addView(cycleView, expressLayoutParams(container.getContext()));
                showingCycle = true;
                if (!cycleShown) {
                    cycleShown = true;
                    // The partner's impression is reported on its first showing only; this ad's
                    // own impression comes through watchImpression.
                    cycleAd.onAdShown();
                }
            } else {
                container.removeAllViews();
                for (View view : ownViews) {
                    container.addView(view);
                }
                showingCycle = false;
            }
            // The task reposts itself, so swapping continues until stopCycle clears the handler.
            cycleHandler.postDelayed(this, cycleSeconds * 1000L);
        }
    };

    private void stopCycle() {
        if (cycleHandler != null) {
            cycleHandler.removeCallbacksAndMessages(null);
            cycleHandler = null;
        }
        ViewHelper.removeParent(cycleView);
        ApiNativeAdapter other = cycleAd;
        // Cleared before the partner is released, so when two ads point at each other the mutual
        // calls stop after one round.
        cycleAd = null;
        if (other != null) {
            other.releaseViews();
        }
        cycleView = null;
        ownViews = null;
        showingCycle = false;
    }

    /**
     * The cached media view and the event listener are kept. A null container afterwards makes
     * impress and cycleTask return early.
     */
    private void releaseViews() {
        stopCycle();
        unwatchImpression();
        if (mediaView instanceof VideoView) {
            ((VideoView) mediaView).stopPlayback();
        }
        ViewHelper.removeParent(expressView);
        ViewHelper.removeParent(closeView);
        expressView = null;
        closeView = null;
        container = null;
        activity = null;
    }

    /**
     * Also called by the engine on cached and losing adapters: those only let their views go.
     * The shown ad also ends its manager.
     */
    @Override
    public void destroy() {
        releaseViews();
        eventListener = null;
        // Only the selected ad ends its manager. Clearing api first means a second destroy finds
        // no manager to end.
        if (isSelect && api != null) {
            BaseAPI<NativeLoadListener> manager = api;
            api = null;
            manager.destroy();
        }
    }
}

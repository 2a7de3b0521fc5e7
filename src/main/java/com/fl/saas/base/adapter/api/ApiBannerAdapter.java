/*
 * Puts each loaded creative into the one banner view that the YdBanner manager keeps, replacing
 * the previous ad's content there. onReady builds that content and tells the listener onReceived
 * only when the manager had no view yet. Attaching the content to the window triggers a single
 * exposure. After the exposure, the next banner request is posted on a main-thread handler when
 * the manager has an auto-slide interval. Close, detach and destroy each cancel that pending
 * request.
 */
package com.fl.saas.base.adapter.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fl.saas.base.interfaces.AdViewBannerListener;
import com.fl.saas.ydsdk.YdBanner;

/**
 * The banner: the creative's image and a close button inside the banner's one view. The
 * exposure is reported once the view is on screen.
 */
public class ApiBannerAdapter extends ApiAdAdapter<AdViewBannerListener> {
    /**
     * Main-looper handler that only ever holds the auto-slide request, so
     * removeCallbacksAndMessages(null) cancels just that.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout content;
    /**
     * Keeps the exposure to one per adapter, even if its content is attached again.
     */
    private boolean isExposed;
    /**
     * Set on close, so a later attach of the same content reports no exposure.
     */
    private boolean isClosed;

    @Override
    protected void onReady() {
        YdBanner banner = (YdBanner) api;
        // A later ad reuses the manager's existing view, so onReceived goes out only for the first
        // ad.
        boolean isFirst = banner.getBannerView() == null;
        FrameLayout bannerView = banner.getOrCreateBannerView(viewContext());
        content = new FrameLayout(bannerView.getContext());
        ImageView image = new ImageView(bannerView.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.DKGRAY);
        image.setOnClickListener(v -> {
            onAdClicked(v.getContext());
            AdViewBannerListener listener = getListener();
            if (listener != null) {
                listener.onAdClick(str("click_url"));
            }
        });
        loadImage(image, str("image_url"));
        float density = bannerView.getResources().getDisplayMetrics().density;
        // Express sizes are dp: an express width of 320 at density 3 gives 960 px. A width of 0 or
        // less fills the parent.
        int width = banner.getExpressWidth() > 0 ? (int) (banner.getExpressWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = banner.getExpressHeight() > 0 ? (int) (banner.getExpressHeight() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.addView(image, new FrameLayout.LayoutParams(width, height));
        content.addView(ApiInterstitialAdapter.closeButton(bannerView.getContext(), v -> close()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The exposure is told when this ad's own view reaches the window (at once if the banner is
        // shown already); the listener goes with the view when the next ad replaces it.
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onExposed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancels the pending auto-slide request. Because isExposed stays true,
                // re-attaching does not post it again.
                handler.removeCallbacksAndMessages(null);
            }
        });
        // Drops the previous ad's content along with the attach listener it carried, so only this
        // ad's listener remains live.
        bannerView.removeAllViews();
        bannerView.addView(content);
        AdViewBannerListener listener = getListener();
        if (isFirst && listener != null) {
            listener.onReceived(bannerView);
        }
    }

    /**
     * Reported once per ad; then the next ad is asked for after the auto-slide interval.
     */
    private void onExposed() {
        // Content that was closed or taken out of its parent is not counted as seen.
        if (isExposed || isClosed || content.getParent() == null) {
            return;
        }
        isExposed = true;
        onAdShown();
        AdViewBannerListener listener = getListener();
        if (listener != null) {
            listener.onAdExposure();
        }
        YdBanner banner = (YdBanner) api;
        if (banner.getAutoSlideInterval() > 0) {
            // The interval is in seconds: 30 becomes 30000 ms before banner::requestBanner runs.
            handler.postDelayed(banner::requestBanner, banner.getAutoSlideInterval() * 1000L);
        }
    }

    private void close() {
        // Set before the removal below, so that removal cannot lead to an exposure.
        isClosed = true;
        handler.removeCallbacksAndMessages(null);
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        AdViewBannerListener listener = getListener();
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void destroy() {
        // Only cancels the pending request; the content stays in the banner view.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a splash ad once the network's ad is ready. onReady hands the YdSpread's
 * SpreadLoadListener a callback. When the host calls it with a container, show builds a
 * FrameLayout holding the creative image and a skip button, adds it to the container and starts a
 * once-a-second countdown on a main-thread Handler. The skip button and the end of the countdown
 * both lead to close, which removes the view and reports onAdClose. The root field keeps show from
 * building twice and close from reporting twice.
 */
package com.fl.saas.base.adapter.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.ydsdk.YdSpread;

/**
 * The splash: the creative's image in the container, its height the screen share, with a skip
 * button counting down; skip or the end of the count closes it.
 */
public class ApiSpreadAdapter extends ApiAdAdapter<AdViewSpreadListener> {
    /**
     * The countdown start value: with 5, the first tick shows "Skip 5" at once and the ad closes
     * five seconds later.
     */
    private static final int COUNT_DOWN_SECONDS = 5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout root;
    private int secondsLeft;

    @Override
    protected void onReady() {
        // Only a YdSpread carries a load listener. Any other api, or a YdSpread without a
        // listener, means nobody receives the show callback, so the ad is never displayed.
        SpreadLoadListener loadListener = api instanceof YdSpread ? ((YdSpread) api).getSpreadLoadListener() : null;
        if (loadListener != null) {
            loadListener.onSpreadLoaded(this::show);
        }
    }

    private void show(ViewGroup container) {
        // A repeated call to the callback is ignored, so the view and the countdown are built only
        // once.
        if (root != null) {
            return;
        }
        Context context = container.getContext();
        float percentage = ((YdSpread) api).getScreenPercentage();
        root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.DKGRAY);
        image.setOnClickListener(v -> {
            onAdClicked(context);
            AdViewSpreadListener listener = getListener();
            if (listener != null) {
                listener.onAdClick(str("click_url"));
            }
        });
        loadImage(image, str("image_url"));
        // A share strictly between 0 and 1 scales the screen height; for example, 0.8 on a 2000 px
        // screen gives a 1600 px image. A value of 0, 1 or anything outside that range fills the
        // container.
        int height = percentage > 0 && percentage < 1
                ? (int) (DeviceUtil.getMobileHeight() * percentage) : ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView skip = ApiInterstitialAdapter.closeButton(context, v -> close());
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Trace for 5: the tick at 0 s shows "Skip 5" and leaves 4, and later ticks show 4, 3, 2
        // and 1. The tick at 5 s finds 0 and closes.
        secondsLeft = COUNT_DOWN_SECONDS;
        tick(skip);
        onAdShown();
        AdViewSpreadListener listener = getListener();
        if (listener != null) {
            listener.onAdDisplay();
        }
    }

    private void tick(TextView skip) {
        // Reached on the sixth tick, or never if a skip tap already cancelled the pending ticks.
        if (secondsLeft <= 0) {
            close();
            return;
        }
        skip.setText("Skip " + secondsLeft);
        secondsLeft--;
        handler.postDelayed(() -> tick(skip), 1000);
    }

    private void close() {
        // Returns when the ad was never shown or is already detached, so a skip tap and the last
        // tick together fire onAdClose only once.
        if (root == null || root.getParent() == null) {
            return;
        }
        // Pending ticks are cancelled before the view goes, so no tick runs against a removed ad.
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) root.getParent()).removeView(root);
        AdViewSpreadListener listener = getListener();
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void destroy() {
        // Cancels only the countdown. A view already in the container stays there, and no close is
        // reported.
        handler.removeCallbacksAndMessages(null);
    }
}

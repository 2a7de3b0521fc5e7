/*
 * Reports onAdReady once the creative is loaded, but builds nothing until show is called with an
 * Activity. show lays out the image and close button, registers the dismiss listener and shows the
 * dialog. It then reports the impression through onAdShown and onAdDisplay. Every dismissal
 * reaches the listener as onAdClosed, whether it comes from the close button, the back key or
 * destroy. closeButton is also used by the banner and native adapters.
 */
package com.fl.saas.base.adapter.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.saas.base.interfaces.AdViewInterstitialListener;

/**
 * The interstitial: the creative's image and a close button in a dialog, full screen when the
 * source asks for it.
 */
public class ApiInterstitialAdapter extends ApiAdAdapter<AdViewInterstitialListener> {
    private Dialog dialog;

    @Override
    protected void onReady() {
        AdViewInterstitialListener listener = getListener();
        if (listener != null) {
            listener.onAdReady();
        }
    }

    public void show(Activity activity) {
        // isFullScreenInterstitial picks a full-screen theme; otherwise the platform dialog theme
        // is used.
        dialog = new Dialog(activity, isFullScreenInterstitial()
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        FrameLayout root = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.DKGRAY);
        image.setOnClickListener(v -> {
            onAdClicked(activity);
            AdViewInterstitialListener listener = getListener();
            if (listener != null) {
                listener.onAdClick(str("click_url"));
            }
        });
        loadImage(image, str("image_url"));
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Dismissing here goes through the dismiss listener below, so the close is reported there
        // and not in this click handler.
        root.addView(closeButton(activity, v -> dialog.dismiss()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        // Registered before show, so even a dismissal right after showing reaches onAdClosed.
        dialog.setOnDismissListener(d -> {
            AdViewInterstitialListener listener = getListener();
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        // Counted as shown as soon as the dialog appears, without waiting for the image download
        // to finish.
        onAdShown();
        AdViewInterstitialListener listener = getListener();
        if (listener != null) {
            listener.onAdDisplay();
        }
    }

    /**
     * A readable close button: white text on a dark, half transparent ground.
     */
    static TextView closeButton(Context context, View.OnClickListener onClick) {
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        // Padding is in raw pixels, so the button looks smaller on denser screens.
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(onClick);
        return close;
    }

    @Override
    public void destroy() {
        // Dismissing a showing dialog fires onAdClosed through the dismiss listener. When show was
        // never called, there is nothing to dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

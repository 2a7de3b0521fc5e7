/*
 * Plays an ad video full screen in a Dialog and hands each stage to abstract hooks that the
 * subclasses implement. show sets up the player so that preparing applies the mute choice,
 * completion calls onVideoEnd, a tap reports a click, and any dismissal calls onClose. Once the
 * dialog is showing, the impression is reported and playback starts. The dialog and video fields
 * are kept only so destroy can stop and dismiss them.
 */
package com.fl.saas.base.adapter.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fl.saas.base.interfaces.AdViewListener;

/**
 * The two video ads: the creative's video in a full-screen dialog with a close button. A tap on
 * the video is a click.
 */
public abstract class ApiVideoDialogAdapter<S extends AdViewListener> extends ApiAdAdapter<S> {
    private Dialog dialog;
    private VideoView video;

    protected abstract boolean isMute();

    protected abstract void onPlayStart();

    protected abstract void onVideoClick();

    protected abstract void onVideoEnd();

    protected abstract void onClose();

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView video = new VideoView(activity);
        // isMute is read once per show, so a later change does not affect this playback.
        boolean mute = isMute();
        video.setOnPreparedListener(mp -> {
            if (mute) {
                mp.setVolume(0f, 0f);
            }
        });
        video.setOnCompletionListener(mp -> onVideoEnd());
        video.setVideoURI(Uri.parse(str("video_url")));
        video.setOnClickListener(v -> {
            onAdClicked(activity);
            onVideoClick();
        });
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The close button only dismisses; the dismiss listener below stops playback and reports
        // the close.
        root.addView(ApiInterstitialAdapter.closeButton(activity, v -> dialog.dismiss()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        // Every way the dialog can go away passes through here, including a dismissal caused by
        // destroy, so onClose runs once per dismissal.
        dialog.setOnDismissListener(d -> {
            video.stopPlayback();
            onClose();
        });
        this.dialog = dialog;
        this.video = video;
        dialog.show();
        onAdShown();
        onPlayStart();
        video.start();
    }

    @Override
    public void destroy() {
        if (video != null) {
            video.stopPlayback();
        }
        // Dismissing fires the dismiss listener, so destroying a showing ad still reports the
        // close to the subclass.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        video = null;
    }
}

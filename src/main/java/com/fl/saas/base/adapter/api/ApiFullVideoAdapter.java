/*
 * Maps the hooks of the video dialog base class onto the full-video listener. Readiness becomes
 * onVideoPrepared, and play start, clicks and close are forwarded as they happen. The mute setting
 * is read from the YdFullVideo manager. Each call skips quietly when no manager or listener is
 * bound.
 */
package com.fl.saas.base.adapter.api;

import com.fl.saas.base.interfaces.AdViewFullVideoListener;
import com.fl.saas.ydsdk.YdFullVideo;

/**
 * The full-screen video: played to its end or closed, it needs nothing more.
 */
public class ApiFullVideoAdapter extends ApiVideoDialogAdapter<AdViewFullVideoListener> {

    @Override
    protected void onReady() {
        AdViewFullVideoListener listener = getListener();
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    @Override
    protected boolean isMute() {
        // With no manager bound yet, the video plays with sound.
        return api != null && ((YdFullVideo) api).isMute();
    }

    @Override
    protected void onPlayStart() {
        AdViewFullVideoListener listener = getListener();
        if (listener != null) {
            listener.onVideoPlayStart();
        }
    }

    @Override
    protected void onVideoClick() {
        AdViewFullVideoListener listener = getListener();
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    protected void onVideoEnd() {
    }

    @Override
    protected void onClose() {
        AdViewFullVideoListener listener = getListener();
        if (listener != null) {
            listener.onPageDismiss();
        }
    }
}

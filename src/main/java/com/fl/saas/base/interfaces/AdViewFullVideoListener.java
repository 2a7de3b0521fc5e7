/*
 * Full-screen video callbacks: prepared, play start, click and page dismissed.
 */
package com.fl.saas.base.interfaces;

public interface AdViewFullVideoListener extends AdViewListener {
    void onVideoPrepared();

    void onVideoPlayStart();

    void onAdClicked();

    void onPageDismiss();
}

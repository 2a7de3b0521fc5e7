/*
 * Reward video callbacks; ApiVideoAdapter sends the reward with the source's price and reports a
 * skip before close when the video did not finish.
 */
package com.fl.saas.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {
    void onVideoPrepared();

    void onAdShow();

    void onAdClick(String url);

    void onVideoCompleted();

    void onVideoReward(double ecpm);

    void onSkipVideo();

    void onAdClose();
}

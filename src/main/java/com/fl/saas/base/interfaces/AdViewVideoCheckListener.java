package com.fl.saas.base.interfaces;

/**
 * Receives the server's transaction id once a reward has been checked.
 */
public interface AdViewVideoCheckListener {
    void onVideoCheckReward(String transId);
}

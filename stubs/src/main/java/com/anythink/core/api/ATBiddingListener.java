// Stand-in for the TopOn host's bidding listener: implemented by the host, called by this project's adapters.
package com.anythink.core.api;

public interface ATBiddingListener {

    /**
     * ad is null, or the loaded native ad.
     */
    void onC2SBiddingResultWithCache(ATBiddingResult result, LoadedAd ad);
}

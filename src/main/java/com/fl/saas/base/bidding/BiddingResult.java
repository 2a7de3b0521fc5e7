package com.fl.saas.base.bidding;

/**
 * A bidding adapter told whether it won, at which price, against which second price and network.
 */
public interface BiddingResult {
    void biddingResult(boolean isWin, int price, int secondPrice, int secondAdvId);
}

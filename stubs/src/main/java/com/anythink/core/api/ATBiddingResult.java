// Stand-in for the TopOn host's bidding result: the two factories this project's adapters call; the host reads the fields.
package com.anythink.core.api;

public class ATBiddingResult {

    public final boolean isSuccess;
    public final double price;
    /** The bid id; the host passes it back as "payload" when it loads the winner. */
    public final String token;
    public final String errorMsg;
    public final ATAdConst.CURRENCY currency;

    private ATBiddingResult(boolean isSuccess, double price, String token, String errorMsg, ATAdConst.CURRENCY currency) {
        this.isSuccess = isSuccess;
        this.price = price;
        this.token = token;
        this.errorMsg = errorMsg;
        this.currency = currency;
    }

    public static ATBiddingResult fail(String errorMsg) {
        return new ATBiddingResult(false, 0, null, errorMsg, null);
    }

    public static ATBiddingResult success(double price, String token, Object extra, ATAdConst.CURRENCY currency) {
        return new ATBiddingResult(true, price, token, null, currency);
    }

    @Override
    public String toString() {
        return isSuccess ? "success " + price + " " + token + " " + currency : "fail " + errorMsg;
    }
}

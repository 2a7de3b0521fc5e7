// Stand-in for the ToBid host's bid price: the price string this project's adapter reports.
package com.windmill.sdk.models;

public class BidPrice {

    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return price;
    }
}

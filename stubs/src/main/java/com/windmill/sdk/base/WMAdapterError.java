// Stand-in for the ToBid host's adapter error: the code and message this project's adapter reports.
package com.windmill.sdk.base;

public class WMAdapterError {

    private final int code;
    private final String message;

    public WMAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}

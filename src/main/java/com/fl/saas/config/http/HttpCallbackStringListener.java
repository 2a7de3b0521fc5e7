package com.fl.saas.config.http;

/**
 * Result of an HTTP request made by {@link com.fl.saas.common.rest.AdHttpUtils}; called on the
 * main thread.
 */
public interface HttpCallbackStringListener {

    /**
     * A 2xx answer with its body text.
     */
    void onSuccess(String data);

    /**
     * A 3xx answer with its Location header.
     */
    void onJump(String url);

    /**
     * Any other status code, or a failure of the request itself.
     */
    void onError(Exception e);
}

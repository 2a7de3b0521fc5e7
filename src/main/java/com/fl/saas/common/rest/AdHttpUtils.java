/*
 * Runs HttpURLConnection requests. doGet and doPost queue request on ThreadPoolManager, which maps
 * the status code to exactly one listener call posted to the main thread; fetch is a blocking GET
 * that returns bytes or throws. Both paths open connections through open, which sets 10-second
 * connect and read timeouts, and both read bodies through readAll. Redirects are turned off only
 * on the queued path, so fetch may follow them while request reports them through onJump.
 */
package com.fl.saas.common.rest;

import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.net.ThreadPoolManager;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * HTTP GET/POST on {@link ThreadPoolManager}; the listener is called on the main thread.
 * 2xx → onSuccess(body), 3xx → onJump(Location), other codes and failures → onError.
 */
public class AdHttpUtils {

    private static final int TIMEOUT_MS = 10_000;

    /**
     * Volatile makes the double-checked locking in getInstance safe across threads.
     */
    private static volatile AdHttpUtils sInstance;

    private AdHttpUtils() {
    }

    public static AdHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (AdHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new AdHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * A new Gson is built on every call.
     */
    public static String reqObjToStr(Object obj) {
        return new Gson().toJson(obj);
    }

    public void doGet(String url, HttpCallbackStringListener listener) {
        // Returns at once; the listener is called later on the main thread.
        ThreadPoolManager.getInstance().addTask(() -> request("GET", url, null, listener));
    }

    public void doPost(String url, String body, HttpCallbackStringListener listener) {
        ThreadPoolManager.getInstance().addTask(() -> request("POST", url, body, listener));
    }

    /**
     * A GET on the calling thread: the body's bytes of a 2xx answer, else an IOException.
     */
    public static byte[] fetch(String url) throws IOException {
        // open only configures the connection; getResponseCode below is what sends the request.
        HttpURLConnection conn = open("GET", url);
        try {
            int code = conn.getResponseCode();
            // Any non-2xx code, including a 3xx that was not followed, becomes an IOException.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return readAll(conn.getInputStream());
        } finally {
            // Runs whether the body was read or an exception was thrown.
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private void request(String method, String url, String body, HttpCallbackStringListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url);
            // Without this, 3xx answers would be followed silently and never reach onJump.
            conn.setInstanceFollowRedirects(false);
            if ("POST".equals(method)) {
                // A null body is sent as empty. The length comes from the UTF-8 bytes rather than
                // the character count, so multibyte text is counted correctly.
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Streams without buffering; the declared length must match the bytes written
                // below.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                // Decoded as UTF-8 whatever charset the server declares.
                String text = new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
                deliver(listener, l -> l.onSuccess(text));
            } else if (code >= 300 && code < 400) {
                // Null when the answer has no Location header; the listener then gets
                // onJump(null).
                String location = conn.getHeaderField("Location");
                deliver(listener, l -> l.onJump(location));
            } else {
                IOException error = new IOException("HTTP " + code);
                deliver(listener, l -> l.onError(error));
            }
        } catch (Exception e) {
            deliver(listener, l -> l.onError(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A missing stream gives an empty array, which request turns into an empty string.
        if (in == null) {
            return new byte[0];
        }
        // The try-with-resources closes the stream once it has been read to the end.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void deliver(HttpCallbackStringListener listener, Consumer<HttpCallbackStringListener> call) {
        if (listener != null) {
            // With a null listener the result is dropped and nothing is posted.
            DeviceUtil.postUI(() -> call.accept(listener));
        }
    }
}

package com.fl.saas.config.http;

import org.json.JSONObject;

public class NetDataUtils {

    private NetDataUtils() {
    }

    /**
     * Reads an answer of the form {@code {"code":0,"msg":"","data":{...}}}.
     *
     * @return the {@code data} object, or null when code is not 0, the text is not JSON or data
     * is missing
     */
    public static JSONObject parseResponseNew(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            return json.optJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }
}

package com.fl.saas.config.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the report parameters: AES/ECB/PKCS5Padding with the SDK's fixed key, then
 * URL-safe Base64 without padding, so the result can travel in a query.
 */
public class AesUtils {

    private static final byte[] KEY = "FlSaasRpt2024Key".getBytes(StandardCharsets.UTF_8);

    private AesUtils() {
    }

    /**
     * @return the encoded text, or "" when encryption fails
     */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Builds a request signature: a map becomes a key-sorted "k=v&k=v" string, and a string becomes
 * the lowercase hex MD5 of its UTF-8 bytes.
 */
package com.jalmelio.mxauth.account.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：参数按名字排序拼成 k1=v1&k2=v2，再取 MD5
 */
public class EncryptUtils {

    public static String getMapString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap orders keys in natural String order, so {b=2, a=1} becomes "a=1&b=2". A null
        // value is written as empty, so {a=null} gives "a=".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    public static String doEncrypt(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a signed byte into 0..255, so -1 prints as "ff". Each byte
                // gives two hex digits, making a 32-character result.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so these exceptions are wrapped
            // as unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}

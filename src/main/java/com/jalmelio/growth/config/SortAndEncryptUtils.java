/*
 * Builds a request signature by sorting the four values, joining them and hashing the result with
 * SHA-1 into lowercase hex.
 */
package com.jalmelio.growth.config;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 签名工具：token、timestamp、nonce、action 按字典序排序后拼接，取 SHA-1 的小写十六进制
 */
public class SortAndEncryptUtils {

    public static String sortAndEncryptSignature(String token, String timestamp, String nonce, String action) {
        String[] values = new String[]{token, timestamp, nonce, action};
        // Sorting makes the signature independent of argument order: "tok", "1500", "abc", "go"
        // sort to "1500", "abc", "go", "tok" and join as "1500abcgotok", since digits come before
        // lowercase letters; a null value makes the sort throw.
        Arrays.sort(values);
        StringBuilder original = new StringBuilder();
        for (String value : values) {
            original.append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(original.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff"), and %02x
                // pads 10 to "0a", so the 20 digest bytes always give 40 characters.
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the trace is printed and an empty string is returned.
            return "";
        }
    }
}

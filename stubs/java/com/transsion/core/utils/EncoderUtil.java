// Stand-in for the outside library class com.transsion.core.utils.EncoderUtil: lowercase hex digest of a string, MD5 by default.
package com.transsion.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderUtil {

    public static String EncoderByAlgorithm(String text) {
        return EncoderByAlgorithm(text, "MD5");
    }

    public static String EncoderByAlgorithm(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

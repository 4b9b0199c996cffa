package com.bxdd.broker;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the maker's closed library class com.bxdd.broker.EncryptionHelper, written from
 * its callers (request bodies, cached values, cache file names, the hijack-config reply).
 * A reversible encoding: UTF-8 bytes as URL-safe Base64 without padding, so the output holds only
 * A-Z a-z 0-9 - _ and is safe as a file name. decodeString(encodeString(x)) == x for any text;
 * null stays null.
 */
public class EncryptionHelper {

    public static String encodeString(String text) {
        return text == null ? null : encodeString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeString(byte[] data) {
        return data == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Throws IllegalArgumentException when the text is not in this encoding. */
    public static String decodeString(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }
}

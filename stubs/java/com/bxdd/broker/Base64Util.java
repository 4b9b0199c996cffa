package com.bxdd.broker;

import java.util.Base64;

/**
 * Stand-in for the maker's closed library class com.bxdd.broker.Base64Util, written from its
 * caller (the web bridge hands raw reply bodies to pages): standard Base64 with padding, one line.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }
}

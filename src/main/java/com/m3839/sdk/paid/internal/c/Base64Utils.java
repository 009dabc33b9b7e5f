/*
 * Thin wrappers over android.util.Base64 with the NO_WRAP flag (2), so output has no line breaks;
 * null input returns null. Despite their names, encodeUtf8 and encodeToBytes decode Base64 text,
 * while encodeToText and encodeBytesToText encode, with strings converted through the default
 * charset.
 */
package com.m3839.sdk.paid.internal.c;

import android.util.Base64;

public class Base64Utils {

    public static String encodeUtf8(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text.getBytes(), 2));
    }

    public static byte[] encodeToBytes(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text.getBytes(), 2);
    }

    public static String encodeToText(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(), 2);
    }

    public static String encodeBytesToText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 2);
    }
}

package com.m3839.sdk.paid.internal.c;

public class Base64Utils {

    public static String encodeUtf8(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64Codec.decode(text.getBytes(), 2));
    }

    public static byte[] encodeToBytes(String text) {
        if (text == null) {
            return null;
        }
        return Base64Codec.decode(text.getBytes(), 2);
    }

    public static String encodeToText(String text) {
        if (text == null) {
            return null;
        }
        return Base64Codec.encodeToString(text.getBytes(), 2);
    }

    public static String encodeBytesToText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64Codec.encodeToString(bytes, 2);
    }
}

/*
 * Returns the lowercase hex MD5 of a string's default-charset bytes, or an empty string when the
 * input is null or empty or MD5 is unavailable.
 */
package com.m3839.sdk.paid.internal.c;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String text) {
        String ret = "";
        if (TextUtils.isEmpty(text)) return ret;
        try {
            final byte[] sourceBytes = text.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] mdBytes = messageDigest.digest(sourceBytes);
            StringBuilder hexStringBuilder = new StringBuilder();
            for (byte mdByte : mdBytes) {
                String shaHex = Integer.toHexString(mdByte & 0xFF);
                // Pads one-digit bytes so that each byte gives two characters, e.g. 0x05 becomes
                // "05" and a digest becomes 32 characters.
                if (shaHex.length() == 1) {
                    hexStringBuilder.append(0);
                }
                hexStringBuilder.append(shaHex);
            }
            ret = hexStringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
}

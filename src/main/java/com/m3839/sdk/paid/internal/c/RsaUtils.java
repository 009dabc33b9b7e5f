/*
 * RSA helpers that take a Base64 X.509 public key. encryptWithPublicKey returns Base64 of the
 * PKCS#1-padded ciphertext of the UTF-8 content, and decryptWithPublicKey recovers data that was
 * encrypted with the matching private key. Any failure, such as a bad key or bad Base64, reaches
 * the caller as the original exception through sneakyThrow.
 */
package com.m3839.sdk.paid.internal.c;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static String encryptWithPublicKey(String content, String publicKey) {
        try {
            byte[] bytesPublicKey = Base64Utils.encodeToBytes(publicKey);
            X509EncodedKeySpec x509EncodedKeySpec2 = new X509EncodedKeySpec(bytesPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec2);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits one block to the key size minus 11 bytes, e.g. 117 bytes for a
            // 1024-bit key; longer content fails.
            byte[] bytesContent = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64Utils.encodeBytesToText(bytesContent);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static String decryptWithPublicKey(String text, String publicKey) {
        try {
            byte[] bytesText = Base64Utils.encodeToBytes(text);
            byte[] bytesPublicKey = Base64Utils.encodeToBytes(publicKey);
            X509EncodedKeySpec x509EncodedKeySpec2 = new X509EncodedKeySpec(bytesPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec2);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytesContent = cipher.doFinal(bytesText);
            // Decrypted bytes become text through the platform's default charset.
            return new String(bytesContent);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // No value is ever returned; the RuntimeException return type only lets each catch block
        // end in a throw statement.
        throw (T) throwable;
    }
}

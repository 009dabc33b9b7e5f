/*
 * Builds an SSLSocketFactory whose context judges server certificates through TrustAllManager, and
 * so through the platform trust manager; HttpClient installs it on every HTTPS connection.
 */
package com.m3839.sdk.paid.internal.b;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustAllSslFactory {

    public static SSLSocketFactory createSslSocketFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A single trust manager, which the context uses for every handshake made through the
        // returned factory.
        TrustManager[] tm = { new TrustAllManager() };
        try {
            sslContext.init(null, tm, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }
}

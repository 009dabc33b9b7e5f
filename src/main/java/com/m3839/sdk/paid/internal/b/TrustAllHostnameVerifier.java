/*
 * Hostname verifier that hands each check to the platform's default HttpsURLConnection verifier,
 * so it accepts exactly the hosts that default accepts.
 */
package com.m3839.sdk.paid.internal.b;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

/*
 * Blocking HTTP helper. get appends params as a query string and postJson writes a JSON body; both
 * open the connection through openConnection and pass it to handleResponse, which calls onSuccess
 * with the whole body on status 200 and onError with the status and reason otherwise. Exceptions
 * become onError with -4000, or, in postJson, with -4001 and a check-the-network message for I/O
 * failures. The connection is disconnected on every path, and callbacks run on the calling thread.
 */
package com.m3839.sdk.paid.internal.c;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

import com.m3839.sdk.paid.internal.b.TrustAllHostnameVerifier;
import com.m3839.sdk.paid.internal.b.TrustAllSslFactory;

public class HttpClient {

    public interface Callback {
        void onSuccess(String body);

        void onError(int code, String message);
    }

    public static void get(String baseUrl, Map<String, Object> params, Callback callback) {
        HttpURLConnection conn = null;
        try {
            String param = buildQuery(params);
            // An empty query leaves the URL without a trailing question mark.
            if (!"".equals(param))
              baseUrl = baseUrl + "?" + param;
            HykbLog.info("paysdk", "baseUrl = " + baseUrl);
            conn = openConnection(baseUrl);
            conn.setRequestMethod("GET");
            conn.connect();
            handleResponse(conn, callback);
        } catch (Exception e) {
            if (callback != null) {
              // Any exception, including one thrown from inside onSuccess, is reported as -4000
              // with the exception's message.
              callback.onError(-4000, e.getMessage());
            }
        } finally {
            disconnectQuietly(conn);
        }
    }

    public static void postJson(String baseUrl, JSONObject json, Callback callback) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(baseUrl);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            PrintWriter printWriter = new PrintWriter(conn.getOutputStream());
            printWriter.write(json.toString());
            printWriter.flush();
            // getResponseCode, called inside handleResponse, completes the request after the body
            // has been flushed.
            handleResponse(conn, callback);
            printWriter.close();
        } catch (Exception e) {
            if (callback != null) {
                // Every listed type except TimeoutException is an IOException, so any IOException
                // maps to -4001; anything else, such as a NullPointerException from a null json,
                // gives -4000.
                if (e instanceof UnknownHostException
                        || e instanceof ConnectException
                        || e instanceof TimeoutException
                        || e instanceof ProtocolException
                        || e instanceof IOException
                        || e instanceof EOFException
                        || e instanceof SSLException
                        || e instanceof SSLHandshakeException) {
                    callback.onError(-4001, "请检测网络");
                } else {
                  callback.onError(-4000, e.getMessage());
                }
            }
        } finally {
            disconnectQuietly(conn);
        }
    }

    private static void handleResponse(HttpURLConnection conn, Callback callback) throws java.io.IOException {
        int statusCode = conn.getResponseCode();
        // Only 200 counts as success, so other 2xx codes such as 204 go to onError.
        if (isSuccessCode(statusCode)) {
            String body = readStream(conn.getInputStream());
            if (callback != null) callback.onSuccess(body);
        } else {
            // Error bodies are not read; the callback gets only the status code and the reason
            // phrase.
            if (callback != null) callback.onError(statusCode, conn.getResponseMessage());
        }
    }

    private static String buildQuery(Map<String, Object> params) {
        // Null or empty params give an empty string, which get treats as having no query.
        if (params == null || params.isEmpty()) return "";
        StringBuilder query = new StringBuilder();
        boolean isFirst = true;
        for (String key : params.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                query.append("&");
            }
            // Values are appended in their toString form in keySet order, so {a=1, b=x} gives
            // a=1&b=x.
            query.append(key).append("=").append(params.get(key));
        }
        return query.toString();
    }

    private static void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static boolean isSuccessCode(int code) {
        return code == HttpURLConnection.HTTP_OK;
    }

    private static HttpURLConnection openConnection(String baseUrl) throws java.io.IOException {
        URL url = new URL(baseUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The scheme check ignores case, and the cast holds because an https URL yields an
        // HttpsURLConnection.
        if (baseUrl.toUpperCase().startsWith("HTTPS")) {
            ((HttpsURLConnection)conn).setHostnameVerifier(new TrustAllHostnameVerifier());
            ((HttpsURLConnection)conn).setSSLSocketFactory(TrustAllSslFactory.createSslSocketFactory());
        }
        // Copies the process-wide follow-redirects default onto this connection.
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // Both timeouts are in milliseconds, so connecting and reading each allow 7 seconds.
        conn.setConnectTimeout(7000);
        conn.setReadTimeout(7000);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Sdk-Version", "1.0.0");
        conn.setUseCaches(false);
        return conn;
    }

    private static String readStream(InputStream is) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, "UTF-8"));
        String line = "";
        StringBuffer result = new StringBuffer();
        // readLine drops line terminators, so a multi-line body comes back joined without
        // newlines.
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        return result.toString();
    }
}

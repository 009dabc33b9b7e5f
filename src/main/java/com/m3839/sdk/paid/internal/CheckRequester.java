package com.m3839.sdk.paid.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.m3839.sdk.paid.internal.c.HttpClient;
import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.c.RsaUtils;
import com.m3839.sdk.paid.internal.c.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the encrypted check request off the main thread and posts every outcome to the main
 * looper, so callbacks can update views.
 */
public class CheckRequester {

    public interface ResultCallback {
        void onResult(CheckResult result);
        void onError(int code, String msg);
    }

    private ResultCallback callback;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CheckRequester(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Encryption and JSON building run on the caller's thread, so JSONException reaches the
     * caller. Only network and response failures go through the callback.
     */
    public void requestCheck(String appId, String userId, String userType, String token, String md5Sign, String timeStamp) throws JSONException {
        String content = buildSignedContent(userId, userType, token, md5Sign, timeStamp);
        final JSONObject requestJson = buildRequestJson(appId, content);
        // 在子线程中发起请求
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.postJson("https://api.paysdk.example/kuaibao/android/devsdk.php", requestJson, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            HykbLog.debug("response", response);
                            // An empty body is reported as 20004, as is any exception while
                            // decrypting or parsing, with that exception's message.
                            if (TextUtils.isEmpty(response)) {
                                dispatchError(20004, "server data error");
                                return;
                            }
                            handleResponse(response);
                        } catch (Exception e) {
                            dispatchError(20004, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        HykbLog.debug("response","error-" + errorCode + ",errorMessage=" + errorMessage);
                        dispatchError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * The decrypted text is either a bare code or pipe-separated fields. An empty result becomes
     * code "", which isSuccess rejects and handleServerCode ignores.
     */
    private void handleResponse(String response) {
        String decrypted = RsaUtils.decryptWithPublicKey(response, CheckConfig.getAppSecret());
        HykbLog.debug("response", "result -->" + decrypted);
        if (TextUtils.isEmpty(decrypted)) {
            dispatchResult(new CheckResult(""));
            return;
        }
        if (decrypted.indexOf("|") != -1) {
            String[] parts = decrypted.split("\\|");
            if (parts.length >= 5) {
                // Field order is code, userId, userType, timeStamp, token.
                CheckResult checkResult = new CheckResult(parts[0], parts[1], parts[2], parts[3], parts[4]);
                dispatchResult(checkResult);
            } else {
                dispatchResult(new CheckResult(parts[0]));
            }
        } else {
            dispatchResult(new CheckResult(decrypted));
        }
    }

    private String buildSignedContent(String userId, String userType, String token, String md5Sign, String timeStamp) {
        // For example "42|1|abc|<signature md5>|<timestamp>", encrypted with the app secret.
        String rawData = userId + "|" + userType + "|" + token + "|" + md5Sign + "|" + timeStamp;
        return RsaUtils.encryptWithPublicKey(rawData, CheckConfig.getAppSecret());
    }

    private JSONObject buildRequestJson(String appId, String encryptedContent) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("c", "authgame");
        json.put("a", "check");
        // Fixed protocol fields the endpoint expects alongside app_id and content.
        json.put("v", "1546");
        json.put("app_id", appId);
        json.put("content", encryptedContent);
        return json;
    }

    private void dispatchResult(CheckResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback may be null; results are then dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void dispatchError(int code, String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}

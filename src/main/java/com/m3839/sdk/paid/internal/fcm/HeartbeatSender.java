/*
 * Sends one heartbeat request per call on a pool thread and hands any non-empty reply to
 * FcmManager.onHeartbeatResponse, which parses it and decides what follows.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.text.TextUtils;

import com.m3839.sdk.paid.internal.c.HttpClient;
import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.c.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatSender {

    public void sendHeartbeat(String gameId, String uid, String token, long duration) {
        // Sends gid, uid and duration, plus the token from the previous reply only when it is
        // non-empty; the first heartbeat carries none.
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gameId);
        params.put("uid", uid);
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("duration", duration);

        // The request runs off the calling thread, so sendHeartbeat returns at once and the reply
        // arrives later through the callback.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.get("https://sdk.example/online/heartbeat", params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            HykbLog.debug("response", response);
                            // Empty replies are dropped without touching FcmManager state.
                            if(TextUtils.isEmpty(response)){
                                return;
                            }
                            // 分发心跳回调
                            FcmManager.getInstance().onHeartbeatResponse(response);
                        } catch (Exception e) {
                            // Exceptions from reply handling, including JSON errors rethrown by
                            // FcmManager, end here and are only logged.
                            HykbLog.debug("response", "errorMessage=" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Request failures are only logged, and no retry is made here.
                        HykbLog.debug("response", "error-" + errorCode + ",errorMessage=" + errorMessage);
                    }
                });
            }
        });

    }
}

package com.m3839.sdk.paid.internal;

import android.app.Activity;

import com.m3839.sdk.paid.HykbCheckListener;

import java.lang.ref.WeakReference;

/**
 * Static settings filled by init, which must run before HykbCheckActivity starts. Until then
 * getActivity throws NullPointerException and getListener returns null.
 */
public class CheckConfig {
    private static String appId;
    private static String appSecret;
    private static int orientation;

    private static HykbCheckListener listener;

    private static WeakReference<Activity> activityRef;

    public static void init(Activity activity, String appId, String appSecret, int orientation, HykbCheckListener listener) {
        // Held weakly so this config does not keep the host activity alive; get may return null.
        activityRef = new WeakReference<>(activity);
        CheckConfig.appId = appId;
        CheckConfig.appSecret = appSecret;
        CheckConfig.orientation = orientation;
        CheckConfig.listener = listener;
    }

    public static Activity getActivity() {
        return activityRef.get();
    }

    public static String getAppId() {
        return appId;
    }

    static String getAppSecret() {
        return appSecret;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static HykbCheckListener getListener() {
        return listener;
    }
}

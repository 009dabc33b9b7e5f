/*
 * Gates logging: messages reach Logcat at info level under the tag prefix Hykb_ only after
 * setEnabled(true), and debug also logs at info level.
 */
package com.m3839.sdk.paid.internal.c;

import android.util.Log;

public class HykbLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        HykbLog.enabled = enabled;
    }

    public static void info(String tag, String message) {
        if (enabled)
            Log.i("Hykb_" + tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled)
            Log.i("Hykb_" + tag, message);
    }
}

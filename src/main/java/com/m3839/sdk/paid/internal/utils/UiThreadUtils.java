package com.m3839.sdk.paid.internal.utils;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the task to the main looper, whichever thread calls.
     */
    public static void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }
}

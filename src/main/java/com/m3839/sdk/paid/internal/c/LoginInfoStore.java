/*
 * Persists login details in a SharedPreferences file named per app id from CheckConfig. Each
 * setter writes one key synchronously with commit and returns whether the write succeeded.
 * Validity is stored as Base64 text of its decimal form, not as an int. clear resets validity,
 * timestamp, state and nick but leaves the from_paid flag.
 */
package com.m3839.sdk.paid.internal.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.m3839.sdk.paid.internal.CheckConfig;

public class LoginInfoStore {

    private static String getPrefsName() {
        // The app id is part of the file name, so each app id keeps its own separate records.
        return "hykb_login_info" + CheckConfig.getAppId();
    }

    public static boolean saveState(Context context, String state) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("state", state);
        return editor.commit();
    }
    public static boolean saveNick(Context context, String nick) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nick", nick);
        return editor.commit();
    }

    public static boolean saveValidity(Context context, int validity) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // For example, 30 is stored as the Base64 of the string "30", so readers must decode it
        // before parsing.
        editor.putString("validity", Base64Utils.encodeToText(String.valueOf(validity)));
        return editor.commit();
    }

    public static boolean saveTimestamp(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("timestamp", time);
        return editor.commit();
    }

    public static boolean saveFromPaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("from_paid", true);
        return editor.commit();
    }

    /**
     * These are four separate commits, so an interruption can leave some fields reset and others
     * not.
     */
    public static void clear(Context context) {
        saveValidity(context, 0);
        saveTimestamp(context, 0);
        saveState(context, "");
        saveNick(context, "");
    }
}

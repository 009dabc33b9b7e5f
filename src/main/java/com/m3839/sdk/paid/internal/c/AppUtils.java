/*
 * Gathers facts about the device and apps for the SDK. It computes a hex digest of this app's
 * first signing certificate, reads the installed version of a fixed other package and tests it
 * against a minimum, tells whether this app's process is in the foreground, and opens a download
 * page in a browser. The version check feeds getAppVersionName into compareVersion, which reads
 * dotted versions numerically.
 */
package com.m3839.sdk.paid.internal.c;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtils {

    /**
     * Despite the name, this hashes with SHA1: it digests signature 0 of this package and returns
     * lowercase hex.
     */
    public static String getSignatureMd5(Context context) {
        Signature[] signs = getSignatures(context, context.getApplicationContext().getPackageName());
        return digestSignature(signs[0], "SHA1");
    }

    public static Signature[] getSignatures(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package is not found, after its stack trace is printed.
        return null;
    }
 
    public static String digestSignature(Signature signature, String formatName) {
        byte[] sign = signature.toByteArray();
        // Returned unchanged when the digest algorithm is unavailable.
        String fingerPrinter = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(formatName);
            if (null != md) {
                byte[] digestBytes = md.digest(sign);
                StringBuilder hexStr = new StringBuilder();

                for (byte b : digestBytes) {
                    // OR-ing with 0x100 forces three hex digits and substring(1, 3) keeps the last
                    // two, so byte 0x0A becomes "10a" and then "0a".
                    hexStr.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                fingerPrinter = hexStr.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerPrinter;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Reads a fixed other package's info, not this app's; any failure, such as that
            // package not being installed, leaves the empty string.
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.xmcy.hykb", 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static boolean isVersionSupported(Context context) {
        String versionName = getAppVersionName(context);
        return (!TextUtils.isEmpty(versionName) && compareVersion(versionName, "1.5.4.7") >= 0);
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.5.10.0 is above 1.5.4.7. A missing
     * part counts as 0, and only a part's leading digits are read.
     */
    public static int compareVersion(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = Integer.compare(versionPart(parts, i), versionPart(otherParts, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Cutting from the first non-digit turns "7beta" into 7 and "beta" into an empty string
        // that becomes 0; a run of digits beyond int range makes parseInt throw
        // NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static void openDownloadPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://m.paysdk.example/qd-pay.html"));
        // The intent sets no FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an
        // Activity.
        context.startActivity(intent);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as background, and only a match clears it.
        boolean isInBackground = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            // The app counts as foreground if any process at IMPORTANCE_FOREGROUND lists this
            // package in its pkgList.
            for (ActivityManager.RunningAppProcessInfo runningProcessInfo : tasks) {
                if (runningProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : runningProcessInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Before Lollipop, only the top activity of the top task is checked.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if(tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}

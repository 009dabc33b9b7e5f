/*
 * Singleton that checks the runtime environment. isEnvironmentSafe is true only when the device
 * looks unrooted, no Xposed bridge class is on the current stack, and no second copy of this app's
 * process is seen. Root is read from the ro.secure property and a list of su paths; the clone
 * check runs shell commands through ShellExecutor and parses their text output.
 */
package com.m3839.sdk.paid.internal.c;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class RootDetector {

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        private final static RootDetector INSTANCE = new RootDetector();
    }

    private RootDetector(){}

    public final static RootDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isDeviceRooted() {
        // ro.secure equal to "0" counts as rooted; a missing property yields 1 and falls through
        // to the file check.
        if (getRoSecure() == 0) return true;
        return hasSuBinary();
    }

    private int getRoSecure() {
        String roSecure = ShellExecutor.getInstance().getSystemProperty("ro.secure");
        if (roSecure != null && "0".equals(roSecure)) {
            return 0;
        }
        return 1;
    }

    private boolean hasSuBinary() {
        String[] paths = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su" };
        for (String path : paths) {
            File file = new File(path);
            // Existence alone counts; the file is not run and its permissions are not checked.
            if (file.exists()) return true;
        }
        return false;
    }

    public boolean isXposedPresent() {
        try {
            // The exception is thrown only to capture the current call stack.
            throw new Exception("gg");
        } catch (Exception e) {
            StackTraceElement[] stackElements = e.getStackTrace();
            for (StackTraceElement stackElement : stackElements) {
                // A matching frame anywhere on this thread's stack returns true.
                if (stackElement.getClassName().contains("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasCloneProcess() {
        String pn = getCurrentUidAppName();
        // A null or empty name, e.g. when /proc/self/cgroup is unreadable or has no uid, skips the
        // check and reports false.
        if (TextUtils.isEmpty(pn)) {
            return false;
        }

        String result = ShellExecutor.getInstance().execShellCommand("ps");
        if (TextUtils.isEmpty(result)) {
            return  false;
        }

        int processNums = 0;
        // Each line of ps output describes one process.
        String[] processes = result.split("\n");
        if (processes != null && processes.length > 0) {
            for (int i = 0; i < processes.length; i++) {
                if (processes[i].contains(pn)) {
                    // The last space-separated token is taken as the process name; a line with no
                    // space uses the whole line.
                    int idx = processes[i].lastIndexOf(" ");
                    String prcName = processes[i].substring(idx > 0 ? idx + 1 : 0, processes[i].length());
                    File dataPath = new File(String.format("/data/data/%s", prcName, Locale.CHINA));
                    // A matching line counts only if a /data/data directory with that name exists.
                    if (dataPath.exists()) {
                        processNums++;
                    }
                }
            }

            // More than one counted line, e.g. two matching processes with existing data
            // directories, reports a clone.
            return processNums > 1;
        }

        return false;
    }

    private String getCurrentUidAppName(){
        String content = ShellExecutor.getInstance()
                .execShellCommand("cat /proc/self/cgroup");
        if(content == null || content.length() == 0){
            return null;
        }
        // Takes the text after the last "uid" up to the last "/pid", or to the end when "/pid" is
        // absent; uidIdx + 4 also skips the one separator character after "uid".
        int uidIdx = content.lastIndexOf("uid");
        int pidIdx = content.lastIndexOf("/pid");
        if(uidIdx < 0) return null;
        if(pidIdx <= 0) pidIdx = content.length();
        String uid = content.substring(uidIdx + 4, pidIdx);
        try{
            // Newlines are removed so that a trailing line break does not fail the digit check.
            uid = uid.replaceAll("\n","");
            if(isNumeric(uid)){
                // App uids for user 0 start at 10000, so uid 10123 gives "u0_a123", the user name
                // shown in ps output.
                return String.format("u0_a%d", Integer.valueOf(uid) - 10000);
            } else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private boolean isNumeric(String value){
        if(value == null || value.length() == 0){
            return false;
        }
        // Each character must pass Character.isDigit; an empty string was already rejected above.
        for(int i = 0; i < value.length(); i++){
            if(Character.isDigit(value.charAt(i)) == false)
                return false;
        }
        return true;
    }

    public boolean isEnvironmentSafe() {
        // Short-circuits, so the shell-based clone check runs only when the device is not rooted
        // and no Xposed frame is found.
        return !isDeviceRooted() && !isXposedPresent() && !hasCloneProcess();
    }
}

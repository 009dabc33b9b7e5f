/*
 * Singleton that reads Android system properties by reflection and runs a single command in a
 * fresh sh process, returning its standard output as text. Errors on either path are swallowed and
 * reported as null. RootDetector builds its property and shell checks on these two calls.
 */
package com.m3839.sdk.paid.internal.c;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class ShellExecutor {

    private static class SingletonHolder {
        private final static ShellExecutor INSTANCE = new ShellExecutor();
    }

    private ShellExecutor(){}

    public final static ShellExecutor getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public String getSystemProperty(String key) {
        String value = null;
        try {
            // SystemProperties is not in the public API, so it is reached by reflection; any
            // failure leaves null.
            Class<?> sysPropsClass = Class.forName("android.os.SystemProperties");
            Method method = sysPropsClass.getMethod("get", String.class);
            Object obj = method.invoke(null, key);
            if (obj != null) {
                value = (String) obj;
            }
        } catch (Throwable t) {
        }
        return value;
    }

    public String execShellCommand(String commandStr) {
        Process process = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            // The command is fed to sh on standard input rather than passed as arguments.
            process = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(process.getOutputStream());
            bis = new BufferedInputStream(process.getInputStream());

            bos.write(commandStr.getBytes());
            bos.write('\n');
            bos.flush();
            // Closing stdin sends end-of-file, so sh exits after running the one command.
            bos.close();

            // Output is read before waiting, so a command that fills the pipe cannot block.
            String result = readStream(bis);
            process.waitFor();
            return result;
        } catch (Exception e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // destroy runs even after a normal exit, so no process is left behind.
                process.destroy();
            }
        }
        // Reached only after an exception.
        return null;
    }

    private static String readStream(BufferedInputStream is) {
        if (is == null) return "";
        byte[] buff = new byte[512];
        StringBuilder sb = new StringBuilder();
        int len;
        try {
            // Reading stops at the first read shorter than 512 bytes or at -1, e.g. output
            // arriving as 512 and then 188 bytes ends after the second read.
            do {
                len = is.read(buff);
                if (len > 0) {
                    sb.append(new String(buff, 0, len));
                }
            } while(len >= buff.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

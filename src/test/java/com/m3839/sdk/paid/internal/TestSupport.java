/*
 * Acts as the game in tests: it records listener calls and prepares the device state the check
 * reads. init creates a fresh RSA key, passes its public half with app id 1234 to
 * CheckConfig.init, and gives the app package a fixed signature. installStoreApp registers the
 * store package at a given version. await drives the main looper while it polls a condition.
 */
package com.m3839.sdk.paid.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.m3839.sdk.paid.HykbCheckListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side: a listener that records its calls, and the device state the check reads. */
public class TestSupport implements HykbCheckListener {
    public boolean allowed;
    /**
     * Keeps order and duplicates, since tests read codes by index.
     */
    public final List<Integer> rejects = new ArrayList<>();

    @Override
    public void onAllowEnter() {
        allowed = true;
    }

    @Override
    public void onReject(int code, String msg) {
        rejects.add(code);
    }

    public static TestSupport init(Activity host) throws Exception {
        TestSupport listener = new TestSupport();
        // A new 1024-bit key pair on each call. Only the public key's encoded form is passed on,
        // Base64 without line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String secret = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        // The app id given here shows up later as the app_id extra of the login request.
        CheckConfig.init(host, "1234", secret, 1, listener);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A fixed signature on the app's own package, so whatever the check derives from it is the
        // same in every run.
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        return listener;
    }

    public static void installStoreApp(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.xmcy.hykb";
        info.versionName = versionName;
        // Tests install several versions in turn and expect the check to read the latest call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Replies come on pool threads and are posted to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds 50 ms apart, about 10 s. Each round idles the main looper so posted
        // replies get to run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Tests FcmManager's heartbeat flow over a real host activity, with the CountdownManager singleton
 * as the clock. Each test initialises the config through TestSupport, starts heartbeats and waits
 * for the first tick. Tests then move the host to the background, restart with mismatched or
 * missing values, or feed heartbeat replies straight in. tearDown stops the shared countdown so
 * its ticks do not reach the next test.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;

import com.m3839.sdk.paid.internal.TestSupport;
import com.m3839.sdk.paid.internal.fcm.bean.PopConfigBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FcmManagerTest {

    @After
    public void tearDown() {
        // Both managers are singletons that outlive a test.
        CountdownManager.getInstance().stop();
    }

    @Test
    public void countdownPausesInBackgroundAndResumes() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity host = controller.get();
        TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        // The first reply arrives off the main thread; a positive elapsed value shows counting has
        // begun.
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() > 0);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[] {host.getPackageName()};
        // With this package listed at cached importance, the app reads as in the background when
        // the host stops.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process);
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        controller.pause().stop();
        // The tick already queued still runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Taken after the tick that was already queued.
        int paused = CountdownManager.getInstance().getElapsed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds in the background add nothing.
        assertEquals(paused, CountdownManager.getInstance().getElapsed());
        controller.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after coming back add 3, one more than the seconds passed.
        assertEquals(paused + 3, CountdownManager.getInstance().getElapsed());
    }

    @Test
    public void missingParametersAndForeignTokenReachListenerAs403() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport listener = TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() > 0);
        // The token issued to user 42 goes with another user's heartbeat.
        FcmManager.getInstance().start(host, "game", "7", "nick", "1");
        TestSupport.await(() -> listener.rejects.size() == 1);
        // A missing first value is reported the same way.
        FcmManager.getInstance().start(host, null, "42", "nick", "1");
        TestSupport.await(() -> listener.rejects.size() == 2);
        // Both rejects carry 403, in the order of the two restarts.
        assertEquals(403, (int) listener.rejects.get(0));
        assertEquals(403, (int) listener.rejects.get(1));
    }

    @Test
    public void codes100And202OpenOrCloseTheDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() > 0);
        // Drops anything started so far, so the peek below sees only the dialog.
        shadowOf(host).clearNextStartedActivities();

        // 202 without pop or countdown configs shows the offline config.
        FcmManager.getInstance().onHeartbeatResponse("{\"code\":202,\"result\":{\"interval\":60,\"time_remaining\":60,"
                + "\"offline\":{\"type\":1,\"content\":\"离线\"}}}");
        // The dialog is started through a post, so the test waits for it.
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent offline = shadowOf(host).getNextStartedActivity();
        // The configs travel as a parcelable list extra named config.
        ArrayList<PopConfigBean> configs = offline.getParcelableArrayListExtra("config");
        assertEquals("离线", configs.get(0).content);

        // 202 with only countdown configs closes the open dialog.
        HykbFcmActivity dialog = Robolectric.buildActivity(HykbFcmActivity.class, offline).setup().get();
        // Sent while the dialog activity exists; the finish is checked without idling the looper.
        FcmManager.getInstance().onHeartbeatResponse("{\"code\":202,\"result\":{\"interval\":60,\"time_remaining\":60,"
                + "\"countdown\":[{\"type\":2,\"moment\":30}]}}");
        assertTrue(dialog.isFinishing());

        // 100 opens the dialog only to close it.
        FcmManager.getInstance().onHeartbeatResponse("{\"code\":100,\"result\":{}}");
        // Code 100 starts the dialog with flag true, which makes it finish at once, as
        // HykbFcmActivityTest shows.
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("flag", false));
    }
}

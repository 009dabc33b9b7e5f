/*
 * Runs one full session from start to exit dialog. It steps the main looper one second at a time
 * and lets heartbeat replies from pool threads land between steps. It checks the warning tip
 * partway through, then opens the exit dialog that was started. Pressing its negative button must
 * finish the dialog and report -1 to the listener.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.TestSupport;
import com.m3839.sdk.paid.internal.c.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The stand-in allows 12 s of play, asks for a heartbeat every 5 s and a tip when 3 s are left. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /** The floating tip's text, or null while none shows over the host. */
    static String tipText(Activity host, String name) {
        // Returns the first added view that contains the id; FloatTipTest and HykbFcmActivityTest
        // use it too.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            TextView text = view.findViewById(ResourceUtils.getIdResId(host, name));
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    @Test
    public void countdownSendsHeartbeatsShowsTipAndEndsWithExitDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport listener = TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        // Elapsed reaches 1 once the first reply has started the countdown.
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() == 1);

        Intent dialog = null;
        // Runs up to second 13, one past the play limit, and stops early once an activity is
        // started.
        for (int second = 2; second <= 13 && dialog == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Real time lets replies from pool threads arrive before idle runs what they posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // 12 s of play less the 3 s warning gives second 9.
            if (second == 9) {
                assertEquals("3秒后将结束游戏", tipText(host, "tv_tip"));
            }
            // Stays null until the dialog is started, and reading it takes it off the queue.
            dialog = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(HykbFcmActivity.class.getName(), dialog.getComponent().getClassName());

        HykbFcmActivity activity = Robolectric.buildActivity(HykbFcmActivity.class, dialog).setup().get();
        TextView content = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_public_policy"));
        assertEquals("今日游戏时间已用完", content.getText().toString());
        // This button ends the game here: the dialog finishes and the listener gets -1.
        activity.findViewById(ResourceUtils.getIdResId(activity, "dlg_btn_negative")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(-1, (int) listener.rejects.get(0));
    }
}

/*
 * Tests the CountdownManager singleton by recording the elapsed values its listener receives while
 * the main looper is stepped. It first checks ticks with no countdown, then that a short countdown
 * ends them, then that a new start keeps counting from where the last one ended.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.m3839.sdk.paid.internal.fcm.bean.PopConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownManagerTest {

    @Test
    public void ticksWithoutCountdownAndStartsAgainAfterItEnds() {
        List<Integer> ticks = new ArrayList<>();
        CountdownManager countdown = CountdownManager.getInstance();
        countdown.setListener(new CountdownManager.TickListener() {
            @Override
            public void onTick(int elapsedSeconds) {
                ticks.add(elapsedSeconds);
            }

            @Override
            public void onConfigReached(PopConfigBean config) {
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // No countdown set yet: a tick every 2 s, and no end.
        countdown.start(2);
        looper.idle();
        looper.idleFor(Duration.ofSeconds(3));
        // Idling at once plus 3 s yields ticks of 2 and 4.
        assertEquals(Arrays.asList(2, 4), ticks);

        // The countdown ends on the next second, then a new start goes on.
        countdown.setCountdown(1, null);
        looper.idleFor(Duration.ofSeconds(3));
        // The countdown's last tick brings elapsed to 5, one past 4, and no tick follows it.
        assertEquals(Arrays.asList(2, 4, 5), ticks);
        countdown.setCountdown(10, null);
        countdown.start(2);
        looper.idle();
        looper.idleFor(Duration.ofSeconds(1));
        // Counting goes on from 5: the new start adds 2 on its first tick, and the second that
        // follows adds nothing.
        assertEquals(7, countdown.getElapsed());
    }
}

/*
 * Tests the floating tip FcmManager shows over the host window, whether shown directly or from
 * heartbeat replies. Heartbeats are started once and the countdown is stopped, so only the test's
 * own calls change the tip. click and tipText search every view added to the host's WindowManager,
 * so they reach the tip's window rather than the activity's content.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.m3839.sdk.paid.internal.TestSupport;
import com.m3839.sdk.paid.internal.c.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatTipTest {

    private static void click(Activity host, String name) {
        // Clicks each match found across the added views.
        for (android.view.View view : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            android.view.View target = view.findViewById(ResourceUtils.getIdResId(host, name));
            if (target != null) target.performClick();
        }
    }

    @Test
    public void tipShowsOpensDetailClosesAndDismissesItself() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() == 1);
        CountdownManager.getInstance().stop();

        FcmManager.getInstance().showFloatPop("还剩5分钟", "详情", "https://sdk.example/fcm");
        assertEquals("还剩5分钟", HeartbeatTest.tipText(host, "tv_tip"));
        assertEquals("详情", HeartbeatTest.tipText(host, "tv_detail"));
        // The detail text opens the link as the started activity's data.
        click(host, "tv_detail");
        assertEquals("https://sdk.example/fcm", shadowOf(host).getNextStartedActivity().getDataString());
        click(host, "iv_close");
        // Null means no tip view remains in the window after the close button.
        assertNull(HeartbeatTest.tipText(host, "tv_tip"));

        FcmManager.getInstance().showFloatPop("还剩1分钟", "详情", "");
        assertEquals("还剩1分钟", HeartbeatTest.tipText(host, "tv_tip"));
        // 3000 ms of idling removes the tip on its own, so its display time is no longer than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(HeartbeatTest.tipText(host, "tv_tip"));

        // Shown again with another link, the detail opens that link.
        FcmManager.getInstance().showFloatPop("还剩1分钟", "规则", "https://sdk.example/rule");
        // The link comes from the latest showFloatPop call, not the first.
        click(host, "tv_detail");
        assertEquals("https://sdk.example/rule", shadowOf(host).getNextStartedActivity().getDataString());

        // Tips without a link, reached by the countdown or sent alone, show their text alone.
        FcmManager.getInstance().onHeartbeatResponse("{\"code\":201,\"result\":{\"interval\":60,\"time_remaining\":2,"
                + "\"countdown\":[{\"type\":2,\"moment\":1,\"content\":\"还剩1秒\"}]}}");
        // Idling runs the posted tick that reaches the countdown entry and shows its content.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还剩1秒", HeartbeatTest.tipText(host, "tv_tip"));
        // Stopped so that no later tick replaces the tip checked next.
        CountdownManager.getInstance().stop();
        FcmManager.getInstance().onHeartbeatResponse("{\"code\":201,\"result\":{\"pop_config\":[{\"type\":2,\"content\":\"还剩2分钟\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        // A type 2 pop_config entry alone shows as the tip.
        assertEquals("还剩2分钟", HeartbeatTest.tipText(host, "tv_tip"));
    }
}

/*
 * Tests how HykbFcmActivity shows a popup config and runs its buttons. A 201 reply with a type 1
 * dialog config and a type 2 tip goes through FcmManager. The started intent is written to a
 * Parcel and read back before the activity is built from it. The test then checks the texts, the
 * back key, the ID-card button against store app versions, the closing button with the tip that
 * follows it, and the flag that closes the activity at once.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.TestSupport;
import com.m3839.sdk.paid.internal.c.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HykbFcmActivityTest {

    /**
     * The first entry carries HTML content, one tip, a link and two buttons; the second is a bare
     * text tip that shows once the dialog closes.
     */
    private static final String REPLY = "{\"code\":201,\"result\":{\"interval\":60,\"time_remaining\":600,\"pop_config\":["
            + "{\"type\":1,\"content\":\"<b>防沉迷提示</b>\",\"tips\":[\"温馨提示\"],"
            + "\"link\":{\"name\":\"查看规则\",\"url_info\":{\"url\":\"https://sdk.example/rule\"}},"
            + "\"buttons\":[{\"name\":\"实名认证\",\"func\":\"wssfxx\"},{\"name\":\"知道了\",\"func\":\"exit_popup\"}]},"
            + "{\"type\":2,\"content\":\"还剩10分钟\"}]}}";

    @Test
    public void dialogShowsConfigAndRunsItsActions() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.init(host);
        FcmManager.getInstance().start(host, "game", "42", "nick", "1");
        TestSupport.await(() -> CountdownManager.getInstance().getElapsed() == 1);
        FcmManager.getInstance().onHeartbeatResponse(REPLY);
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Through a Parcel, as the system hands the configs to the activity.
        Parcel parcel = Parcel.obtain();
        // The parcel round trip runs the beans' writeToParcel methods and Parcel constructors, so
        // a field order mismatch fails here.
        shadowOf(host).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Lets the extras' parcelables from this package be unmarshalled.
        intent.setExtrasClassLoader(HykbFcmActivity.class.getClassLoader());
        HykbFcmActivity activity = Robolectric.buildActivity(HykbFcmActivity.class, intent).setup().get();

        // The HTML is rendered, so the text reads without its <b> tags.
        assertEquals("防沉迷提示", text(activity, "tv_public_policy"));
        assertEquals("温馨提示", text(activity, "tv_warm_tip"));
        assertEquals("查看规则", text(activity, "tv_detail"));
        // The first button's name lands on the negative button.
        assertEquals("实名认证", text(activity, "dlg_btn_negative"));
        // Back returns false, and the dialog stays open.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        View idCard = activity.findViewById(ResourceUtils.getIdResId(activity, "dlg_btn_negative"));
        idCard.performClick();
        // With no store app, a toast is shown instead.
        assertEquals("未安装好游快爆", ShadowToast.getTextOfLatestToast());
        TestSupport.installStoreApp("1.5.5.0");
        idCard.performClick();
        assertEquals("请前往快爆【我的-设置】中升级到最新版本", ShadowToast.getTextOfLatestToast());
        TestSupport.installStoreApp("1.5.5.1");
        idCard.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.xmcy.hykb.app.ui.idcard.IdCardActivity", started.getComponent().getClassName());
        // uid is the user id given to start.
        assertEquals("42", started.getStringExtra("uid"));
        TestSupport.installStoreApp("1.5.10.0");
        idCard.performClick();
        assertEquals("com.xmcy.hykb.app.ui.idcard.IdCardActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The second button, exit_popup, finishes the dialog and leaves the type 2 tip over the
        // host.
        activity.findViewById(ResourceUtils.getIdResId(activity, "dlg_btn_positive")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("还剩10分钟", HeartbeatTest.tipText(host, "tv_tip"));

        HykbFcmActivity closed = Robolectric.buildActivity(HykbFcmActivity.class,
                new Intent(host, HykbFcmActivity.class).putExtra("flag", true)).setup().get();
        // flag true finishes the activity as soon as it is created.
        assertTrue(closed.isFinishing());
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(ResourceUtils.getIdResId(activity, name))).getText().toString();
    }
}

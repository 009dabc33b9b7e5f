/*
 * Robolectric tests drive HykbCheckActivity through its check rows and record what the game's
 * listener receives. Each test gets a fresh config and listener from setUp. Views are found by
 * resource name and read as text or as the drawable resource they came from. login installs a
 * current store app, opens the activity, checks the login intent it starts and feeds a result
 * back. Direct onResult calls stand in for server replies, and key and broadcast events cover the
 * exits.
 */
package com.m3839.sdk.paid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.c.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HykbCheckActivityTest {

    /**
     * Replaced before each test; rejects keeps codes in the order they arrived.
     */
    private TestSupport listener;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no config or recorded call carries over between tests.
        listener = TestSupport.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Returns the network info that was active before clearing it, so a test can restore it and
     * broadcast the change.
     */
    private static NetworkInfo networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return connected;
    }

    private static HykbCheckActivity open() {
        return Robolectric.buildActivity(HykbCheckActivity.class).setup().get();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(ResourceUtils.getIdResId(activity, name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private static int icon(Activity activity, String name) {
        // Compares the resource id the drawable was created from, which checks which icon is shown
        // rather than its pixels.
        return shadowOf(((ImageView) view(activity, name)).getDrawable()).getCreatedFromResId();
    }

    /** Installs a current store app (1.5.10.0, newer than 1.5.4.7 part by part) and answers its login with the given result. */
    private static HykbCheckActivity login(int resultCode, Intent data) {
        TestSupport.installStoreApp("1.5.10.0");
        HykbCheckActivity activity = open();
        // The login request must target the store package and carry app_id 1234, the value
        // TestSupport.init passes.
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.xmcy.hykb", launched.getComponent().getPackageName());
        assertEquals("1234", launched.getStringExtra("app_id"));
        // Only the length of sign_info is checked, not its value.
        assertEquals(32, launched.getStringExtra("sign_info").length());
        // Delivers the result to the activity at once, as onActivityResult.
        shadowOf(activity).receiveResult(launched, resultCode, data);
        return activity;
    }

    private static Intent loginData(String token) {
        // A complete login result. The token is the only field callers vary, and an empty one
        // drives the failed-login case.
        return new Intent().putExtra("user_info_sdk_id", "42").putExtra("user_info_sdk_type", "1")
                .putExtra("user_info_sdk_token", token).putExtra("time_stamp", "1700000000")
                .putExtra("user_info_sdk_nick", "nick");
    }

    @Test
    public void opensWithRowsAtDefaultLook() {
        // With no network, the rows below it keep their default text and icon.
        networkOff();
        HykbCheckActivity activity = open();
        assertEquals("正在为你进行安全检测", text(activity, "tv_header"));
        assertEquals("是否安装好游快爆", text(activity, "tv_check_app"));
        assertEquals("是否已登录快爆账号", text(activity, "tv_check_user"));
        assertEquals("快爆账号是否已购买过该游戏", text(activity, "tv_check_purchase"));
        assertEquals(ResourceUtils.getDrawableResId(activity, "hykb_icon_check_item_default"), icon(activity, "iv_check_app_item"));
        assertEquals(View.GONE, view(activity, "btn_check_purchase").getVisibility());
    }

    @Test
    public void networkRejectShowsTipAndBroadcastResumes() {
        NetworkInfo connected = networkOff();
        HykbCheckActivity activity = open();
        assertEquals(ResourceUtils.getDrawableResId(activity, "hykb_icon_check_item_reject"), icon(activity, "iv_check_network_item"));
        assertEquals("请检测网络", text(activity, "tv_check_bottom_tip"));
        TextView tip = (TextView) view(activity, "tv_check_bottom_tip");
        // The tip turns red on a reject and becomes transparent once the check goes on.
        assertEquals(0xFFD32F2F, tip.getCurrentTextColor());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Idling the main looper lets the activity's receiver handle the change. The check then
        // resumes, and the app row reports no store app because none is installed in this test.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("网络连接正常", text(activity, "tv_check_network"));
        assertEquals("未检测到好游快爆", text(activity, "tv_check_app"));
        assertEquals(Color.TRANSPARENT, tip.getCurrentTextColor());
    }

    @Test
    public void oldStoreAppShowsDownloadButtonWhichReports20002() {
        TestSupport.installStoreApp("1.5.4.6");
        HykbCheckActivity activity = open();
        assertEquals("当前快爆版本过低，请安装最新版", text(activity, "tv_check_bottom_tip"));
        View download = view(activity, "btn_check_download");
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The button opens the download page, reports 20002 and finishes the activity.
        assertEquals("https://m.paysdk.example/qd-pay.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(20002, (int) listener.rejects.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSavesInfoAndTheCheckServerRefuses() throws Exception {
        HykbCheckActivity activity = login(100, loginData("abc"));
        assertEquals("已登录快爆账号", text(activity, "tv_check_user"));
        // The preferences file name is a fixed prefix plus the app id 1234. The stored value is
        // compared exactly as given.
        String state = activity.getSharedPreferences("hykb_login_info1234", Context.MODE_PRIVATE).getString("state", null);
        assertEquals("NDJ8MXxhYmM=", state);
        // The server check replies off the main thread, so await polls until the listener has a
        // code. Here that code is 403.
        TestSupport.await(() -> !listener.rejects.isEmpty());
        assertEquals(403, (int) listener.rejects.get(0));
    }

    @Test
    public void incompleteOrFailedLoginRejectsTheLoginRow() {
        // An empty token counts as not logged in, and the login button retries with
        // need_auto_intent_login set.
        HykbCheckActivity activity = login(100, loginData(""));
        assertEquals("未登录快爆账号", text(activity, "tv_check_user"));
        View loginButton = view(activity, "btn_check_login");
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        loginButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("need_auto_intent_login", false));

        // On result code 2002, the failmsg extra becomes the bottom tip.
        activity = login(2002, new Intent().putExtra("user_info_sdk_failmsg", "账号异常"));
        assertEquals("未登录快爆账号", text(activity, "tv_check_user"));
        assertEquals("账号异常", text(activity, "tv_check_bottom_tip"));
    }

    @Test
    public void serverCodesMapToRowsAndListener() {
        HykbCheckActivity activity = login(100, loginData("abc"));
        // Same code 100, but with 7 rather than the logged-in 42: the purchase row says not
        // bought. Further down, 42 allows entry.
        activity.onResult(new CheckResult("100", "7", "1", "1700000000", "t"));
        assertEquals("快爆账号未购买过该游戏", text(activity, "tv_check_purchase"));
        // 5001 shows the login-expired tip.
        activity.onResult(new CheckResult("5001"));
        assertEquals("登录过期，请到快爆重新登录", text(activity, "tv_check_bottom_tip"));
        // The listener ends up with 1001, 2002 and 20003 from these three codes and the purchase
        // click, and entry stays closed.
        activity.onResult(new CheckResult("1001"));
        activity.onResult(new CheckResult("2002"));
        activity.onResult(new CheckResult("103"));
        view(activity, "btn_check_purchase").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("gamedetail_from_paysdk", detail.getStringExtra("gamedetail_sdk_quest"));
        assertTrue(listener.rejects.containsAll(java.util.Arrays.asList(1001, 2002, 20003)));
        assertFalse(listener.allowed);

        // A new activity for a new login, so the allow case starts from a clean check.
        activity = login(100, loginData("abc"));
        activity.onResult(new CheckResult("100", "42", "1", "1700000000", "t"));
        assertTrue(listener.allowed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndCloseSystemDialogsReport20001() {
        networkOff();
        HykbCheckActivity activity = open();
        // Back is consumed, returning true, and reports 20001 once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(java.util.Arrays.asList(20001), listener.rejects);
        listener.rejects.clear();
        // Closing system dialogs reports the same code through the activity's receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(20001), listener.rejects);
    }

    @Test
    public void rootedDeviceShowsToastAndTheCheckGoesOn() {
        ShadowSystemProperties.override("ro.secure", "0");
        TestSupport.installStoreApp("1.5.6.0");
        HykbCheckActivity activity = open();
        assertEquals("当前手机环境存在风险", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

package com.m3839.sdk.paid.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.m3839.sdk.paid.internal.c.AppUtils;
import com.m3839.sdk.paid.internal.c.Base64Utils;
import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.c.Md5Util;
import com.m3839.sdk.paid.internal.c.NetworkUtils;
import com.m3839.sdk.paid.internal.c.LoginInfoStore;
import com.m3839.sdk.paid.internal.c.ResourceUtils;
import com.m3839.sdk.paid.internal.c.RootDetector;
import com.m3839.sdk.paid.internal.fcm.FcmManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Runs the checks as a chain: network, installed app version, login through an external activity,
 * then server verification. Each step starts the next only on pass. A failed step leaves checkStep
 * where it is, so a connectivity broadcast or a button can resume it. Every outcome goes to the
 * listener from CheckConfig.
 */
public class HykbCheckActivity extends Activity implements View.OnClickListener,
        CheckRequester.ResultCallback {

    /**
     * Request codes tell the two external activities apart in onActivityResult.
     */
    static final int REQUEST_CODE_LOGIN = 1001;
    static final int REQUEST_CODE_GAME_DETAIL = 1002;

    // 状态常量
    static final int STATE_DEFAULT = 0;
    /**
     * Shared with CheckItemViews, where 0, 1 and 2 pick the default, pass or reject icon and text.
     */
    static final int STATE_PASS = 1;
    static final int STATE_REJECT = 2;

    // 检测流程步骤
    static final int STEP_CHECK_NETWORK = 0;
    /**
     * Kept in checkStep; the receiver retries only at STEP_CHECK_NETWORK and STEP_VERIFY.
     */
    static final int STEP_CHECK_APP = 1;
    static final int STEP_LOGIN = 2;
    static final int STEP_VERIFY = 3;

    // 从登录回调获取的用户信息
    private String userId;
    private String userType;
    private String token;
    private String timeStamp;
    private String nick;

    // 当前检测步骤
    private int checkStep = STEP_CHECK_NETWORK;

    // 视图管理
    private CheckItemViews checkView;
    private CheckRequester requester;

    // 网络和Home键监听
    private NetworkAndHomeChangedReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckConfig.init must have run before this activity starts; otherwise orientation is 0
        // and getListener returns null.
        setRequestedOrientation(CheckConfig.getOrientation());
        setContentView(ResourceUtils.getLayoutResId(this, "hykb_activity_check"));
        // Must follow setContentView, because CheckItemViews looks its views up in this layout.
        checkView = new CheckItemViews(this);
        checkView.setButtonListener(this);
        requester = new CheckRequester(this);
        // Registered before the first check so a connectivity change during it can resume the
        // flow; unregistered in onDestroy.
        registerNetworkReceiver();
        checkEnvironment();
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new NetworkAndHomeChangedReceiver();
        registerReceiver(receiver, filter);
    }

    private void checkEnvironment() {
        if (!RootDetector.getInstance().isEnvironmentSafe()) {
            Toast.makeText(this, "当前手机环境存在风险", Toast.LENGTH_SHORT).show();
        }
        checkNetwork();
    }

    /**
     * On failure checkStep stays STEP_CHECK_NETWORK, and the next CONNECTIVITY_ACTION broadcast
     * reruns this method.
     */
    private void checkNetwork() {
        checkStep = STEP_CHECK_NETWORK;
        if (NetworkUtils.isNetworkAvailable(this)) {
            checkView.setNetworkState(STATE_PASS);
            checkAppVersion();
        } else {
            checkView.setNetworkState(STATE_REJECT);
        }
    }

    /**
     * An empty version name counts as not installed and rejects, which shows the download button.
     */
    private void checkAppVersion() {
        checkStep = STEP_CHECK_APP;
        String versionName = AppUtils.getAppVersionName(this);
        if (!TextUtils.isEmpty(versionName)) {
            if (AppUtils.compareVersion(versionName, "1.5.4.7") < 0) {
                checkView.setAppState(STATE_REJECT);
                checkView.setBottomTip("当前快爆版本过低，请安装最新版");
            } else {
                checkView.setAppState(STATE_PASS);
                startLogin();
            }
        } else {
            checkView.setAppState(STATE_REJECT);
        }
    }

    private void startLogin() {
        checkStep = STEP_LOGIN;
        launchLoginActivity(false);
    }

    /**
     * false on the automatic first attempt, true when the user taps the login button. Returns
     * without launching anything when isVersionSupported is false.
     */
    private void launchLoginActivity(boolean needAutoIntentLogin) {
        if (!AppUtils.isVersionSupported(this)) return;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.PaySdkVerifyActivity"));
        intent.putExtra("app_id", CheckConfig.getAppId());
        int orientation = CheckConfig.getOrientation();
        intent.putExtra("app_orientation", orientation);
        String realSign = AppUtils.getSignatureMd5(this);
        HykbLog.info("paysdk", realSign);
        String partial = Base64Utils.encodeUtf8("anJLek1HRkpEMjdt");
        // sign_info is the MD5 of a fixed prefix joined to this app's signature MD5, so it changes
        // with the signing certificate.
        String fullSign = Md5Util.md5(partial + realSign);
        intent.putExtra("sign_info", fullSign);
        intent.putExtra("user_info_sdk_quest", "login_from_paysdk");
        intent.putExtra("need_auto_intent_login", needAutoIntentLogin);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * STEP_VERIFY is recorded before the network test so a later connectivity broadcast retries
     * with the stored login fields.
     */
    private void verifyWithServer(String userId, String userType, String token, String timeStamp) {
        checkStep = STEP_VERIFY;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            checkView.setBottomTip("请检测网络");
            return;
        }
        // Clears any earlier tip before the request goes out.
        checkView.setBottomTip("");
        try {
            String md5Sign = AppUtils.getSignatureMd5(this);
            requester.requestCheck(CheckConfig.getAppId(), userId, userType, token, md5Sign, timeStamp);
        } catch (Exception e) {
            // Crypto and JSON failures get a generic tip. Other exceptions show their own message;
            // a null message only deselects the tip view.
            if (e instanceof NoSuchAlgorithmException
                    || e instanceof InvalidKeySpecException
                    || e instanceof NoSuchPaddingException
                    || e instanceof InvalidKeyException
                    || e instanceof JSONException) {
                checkView.setBottomTip("未知异常，请退出重新进入");
            } else {
                checkView.setBottomTip(e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are resolved by name at runtime through ResourceUtils, so they are compared
        // here rather than in a switch.
        if (id == ResourceUtils.getIdResId(this, "btn_check_download")) {
            AppUtils.openDownloadPage(this);
            // Each exit other than a pass reports onReject with a code: 20001 closed, 20002 not
            // installed, 20003 not purchased.
            reportReject(20002, "not install hykb app");
            finish();
        } else if (id == ResourceUtils.getIdResId(this, "btn_check_login")) {
            launchLoginActivity(true);
        } else if (id == ResourceUtils.getIdResId(this, "btn_check_purchase")) {
            openGameDetail();
            finish();
            reportReject(20003, "not purchase this game");
        }
    }

    public void openGameDetail() {
        if (!AppUtils.isVersionSupported(this)) return;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.splash.SplashActivity"));
        intent.putExtra("packagename_paysdk", getApplication().getPackageName());
        intent.putExtra("gamedetail_sdk_quest", "gamedetail_from_paysdk");
        startActivityForResult(intent, REQUEST_CODE_GAME_DETAIL);
    }

    private void reportReject(int errorCode, String msg) {
        CheckConfig.getListener().onReject(errorCode, msg);
    }

    /**
     * The listener is notified and this activity finished before FcmManager starts. FcmManager
     * gets the host activity from CheckConfig, which is held weakly and may be null.
     */
    private void reportAllow(String token) {
        CheckConfig.getListener().onAllowEnter();
        finish();
        FcmManager.getInstance().start(CheckConfig.getActivity(), token, userId, nick, userType);
    }

    @Override
    public void onResult(CheckResult result) {
        if (result.isSuccess()) {
            if (!TextUtils.isEmpty(userId) && userId.equals(result.getUserId())) {
                checkView.setPurchaseState(STATE_PASS);
                reportAllow(result.getToken());
            } else {
                checkView.setPurchaseState(STATE_REJECT);
            }
        } else {
            handleServerCode(result.getCode());
        }
    }

    /**
     * "1001" and "2002" are reported to the listener as rejects with those numbers. "5001" resets
     * the purchase row and asks for a new login. Any other code changes nothing and reports
     * nothing.
     */
    private void handleServerCode(String code) {
        if ("103".equals(code)) {
            checkView.setPurchaseState(STATE_REJECT);
        } else if ("1001".equals(code)) {
            onError(Integer.valueOf("1001"), "时间戳过期");
        } else if ("2002".equals(code)) {
            onError(Integer.valueOf("2002"), "签名错误");
        } else if ("5001".equals(code)) {
            checkView.setPurchaseState(STATE_DEFAULT);
            checkView.setBottomTip("登录过期，请到快爆重新登录");
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        reportReject(errorCode, msg);
    }

    /**
     * Home, back and menu close the check and count as reject 20001; other keys are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_HOME || code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU) {
            finish();
            reportReject(20001, "illegal close check");
            return true;
        }
        return false;
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS arrives when system dialogs are dismissed, for example by the
     * home key. That also ends the check as 20001.
     */
    public class NetworkAndHomeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // At the app and login steps connectivity changes are ignored.
                if (checkStep == STEP_CHECK_NETWORK) {
                    checkNetwork();
                } else if (checkStep == STEP_VERIFY) {
                    verifyWithServer(userId, userType, token, timeStamp);
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                finish();
                reportReject(20001, "illegal close check");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerNetworkReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            // 100 is the login activity's success code. userId, userType, token and timeStamp must
            // all be non-empty; nick may be empty.
            if (resultCode == 100 && data != null) {
                userId = data.getStringExtra("user_info_sdk_id");
                token = data.getStringExtra("user_info_sdk_token");
                userType = data.getStringExtra("user_info_sdk_type");
                timeStamp = data.getStringExtra("time_stamp");
                nick = data.getStringExtra("user_info_sdk_nick");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userType)
                        && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(timeStamp)) {
                    // Stored login info is cleared before the new values are saved.
                    LoginInfoStore.clear(getApplicationContext());
                    LoginInfoStore.saveFromPaid(getApplicationContext());
                    LoginInfoStore.saveNick(getApplicationContext(), nick);
                    LoginInfoStore.saveState(getApplicationContext(), buildUserSign());
                    Log.i("sdkcheck", "nick = " + nick);
                    checkView.setLoginState(STATE_PASS);
                    verifyWithServer(userId, userType, token, timeStamp);
                } else {
                    checkView.setLoginState(STATE_REJECT);
                }
            } else if (resultCode == 2002) {
                // setLoginState clears the tip, so it must run before setBottomTip for the message
                // to stay.
                String errorMsg = data.getStringExtra("user_info_sdk_failmsg");
                checkView.setLoginState(STATE_REJECT);
                checkView.setBottomTip(errorMsg);
            }
        } else if (requestCode == REQUEST_CODE_GAME_DETAIL) {
            if (resultCode == 2002) {
                String errorMsg = data.getStringExtra("user_info_sdk_failmsg");
                checkView.setPurchaseState(STATE_REJECT);
                checkView.setBottomTip(errorMsg);
            }
        }
    }

    /**
     * For example userId "42", userType "1", token "abc" encodes "42|1|abc".
     */
    private String buildUserSign() {
        return Base64Utils.encodeToText(userId + "|" + userType + "|" + token);
    }
}

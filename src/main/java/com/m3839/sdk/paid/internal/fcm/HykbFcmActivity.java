/*
 * Shows a notice built from pop configs passed in the launching Intent and routes its buttons to
 * configured actions. parseIntent picks the type 1 config for the main text and buttons, and the
 * type 2 config for a later floating popup; refreshUi fills the views and bindClicks maps the
 * first and second button entries to their actions. The screen stays registered with FcmManager
 * while alive and can send the user to an external ID card activity, whose result may make
 * FcmManager re-run a tick.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.c.AppUtils;
import com.m3839.sdk.paid.internal.c.Base64Utils;
import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.c.Md5Util;
import com.m3839.sdk.paid.internal.c.ResourceUtils;
import com.m3839.sdk.paid.internal.fcm.bean.PopConfigBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class HykbFcmActivity extends Activity {

    private TextView publicPolicyText;
    private TextView warmTipText;
    private TextView detailText;
    private Button negativeButton;
    private Button positiveButton;

    private List<PopConfigBean> configs;
    private PopConfigBean primaryConfig;
    private PopConfigBean popupConfig;
    private String uid;
    private String nick;
    private String platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26, super.onCreate rejects a fixed orientation for a translucent or floating
        // activity, so the orientation must be cleared before the super call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            unlockOrientation();
        }
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(this, "hykb_dialog_fcm"));

        Intent intent = getIntent();
        // parseIntent returns true when the Intent carries flag=true, which asks this screen to
        // close instead of showing.
        if (parseIntent(intent)) {
            finish();
            return;
        }

        // FcmManager receives this instance so it can reach the screen until onDestroy clears it.
        FcmManager.getInstance().setActivity(this);

        bindViews();
        refreshUi();
        bindClicks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent reaching the running screen may close it or refresh the text, while the
        // views and click listeners bound in onCreate are reused.
        if (parseIntent(intent)) {
            finish();
            return;
        }
        FcmManager.getInstance().setActivity(this);
        HykbLog.info("PaySdk", "onNewIntent:" + configs);
        refreshUi();
    }

    /**
     * Fills the user fields and config list from the Intent. When several configs share a type the
     * last one wins, and primaryConfig and popupConfig are never reset, so a new Intent lacking a
     * type keeps the earlier value.
     */
    private boolean parseIntent(Intent intent) {
        if (intent.getBooleanExtra("flag", false)) {
            return true;
        }
        uid = intent.getStringExtra("uid");
        nick = intent.getStringExtra("nick");
        platform = intent.getStringExtra("platform");
        configs = intent.getParcelableArrayListExtra("config");
        for (int i = 0, size = configs.size(); i < size; i++) {
            PopConfigBean config = configs.get(i);
            if (config != null) {
                if(config.type == 1){
                    primaryConfig = config;
                }else if(config.type == 2){
                    popupConfig = config;
                }
            }
        }
        return false;
    }

    private void bindViews() {
        publicPolicyText = findViewById(ResourceUtils.getIdResId(this, "tv_public_policy"));
        warmTipText = findViewById(ResourceUtils.getIdResId(this, "tv_warm_tip"));
        detailText = findViewById(ResourceUtils.getIdResId(this, "tv_detail"));
        negativeButton = findViewById(ResourceUtils.getIdResId(this, "dlg_btn_negative"));
        positiveButton = findViewById(ResourceUtils.getIdResId(this, "dlg_btn_positive"));
    }

    /**
     * Without a primary config nothing changes, leaving whatever the layout or an earlier refresh
     * showed.
     */
    private void refreshUi() {
        if (primaryConfig != null) {
            if(!TextUtils.isEmpty(primaryConfig.content)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    publicPolicyText.setText(Html.fromHtml(primaryConfig.content, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    publicPolicyText.setText(Html.fromHtml(primaryConfig.content));
                }
            }
            // Tips are concatenated with no separator, so line breaks must come from markup inside
            // each tip; for example, tips "a<br>" and "b" render as two lines.
            if(primaryConfig.tips != null && primaryConfig.tips.size() != 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    warmTipText.setText(Html.fromHtml(joinLines(primaryConfig.tips), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    warmTipText.setText(
                            Html.fromHtml(joinLines(primaryConfig.tips)));
                }
                warmTipText.setVisibility(View.VISIBLE);
            }else{
                warmTipText.setVisibility(View.GONE);
            }

            if(primaryConfig.linkBean != null && !TextUtils.isEmpty(primaryConfig.linkBean.text)){
                detailText.setText(primaryConfig.linkBean.text);
                detailText.setVisibility(View.VISIBLE);
            }else{
                detailText.setVisibility(View.GONE);
            }

            // The first button entry labels the negative button and the second the positive one;
            // the positive button is hidden unless there are at least two entries, while the
            // negative button stays visible.
            if(primaryConfig.buttonBeans != null && primaryConfig.buttonBeans.size() > 0){
                negativeButton.setText(primaryConfig.buttonBeans.get(0).text);
            }
            if(primaryConfig.buttonBeans != null && primaryConfig.buttonBeans.size() > 1){
                positiveButton.setText(primaryConfig.buttonBeans.get(1).text);
                positiveButton.setVisibility(View.VISIBLE);
            }else{
                positiveButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns "" for null and otherwise the plain concatenation of all lines in order.
     */
    private String joinLines(List<String> lines) {
        if (lines == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    private void bindClicks() {
        // The link text opens linkBean.url with ACTION_VIEW, leaving the choice of app to the
        // system.
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(primaryConfig != null && primaryConfig.linkBean != null){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(primaryConfig.linkBean.url));
                    startActivity(intent);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(primaryConfig.buttonBeans != null && primaryConfig.buttonBeans.size() > 0){
                    handleAction(primaryConfig.buttonBeans.get(0).action);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(primaryConfig.buttonBeans != null && primaryConfig.buttonBeans.size() > 1){
                    handleAction(primaryConfig.buttonBeans.get(1).action);
                }
            }
        });
    }

    /**
     * Action strings come from the button entries; any value not listed here does nothing and
     * leaves the screen open.
     */
    private void handleAction(String action) {
        switch (action) {
            case "wssfxx":
                openIdCardActivity();
                break;
            case "exit_game":
                // The screen closes first, then the SDK listener is told of a rejection with code
                // -1 and message "exit game".
                finish();
                CheckConfig.getListener().onReject(-1, "exit game");
                break;
            case "exit_popup":
                // A popup without a link shows its content alone. The screen finishes whether or
                // not a popup is shown.
                if(popupConfig != null) FcmManager.getInstance().showFloatPop(popupConfig.content,
                        popupConfig.linkBean == null ? null : popupConfig.linkBean.text,
                        popupConfig.linkBean == null ? null : popupConfig.linkBean.url);
                finish();
                break;
        }
    }

    private void openIdCardActivity() {
        String hykbAppVersion = AppUtils.getAppVersionName(this);
        HykbLog.info("PaySdk", "hykbAppVersion = " + hykbAppVersion);
        if (TextUtils.isEmpty(hykbAppVersion)) {
            Toast.makeText(this, "未安装好游快爆", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.compareVersion(hykbAppVersion, "1.5.5.1") < 0) {
            Toast.makeText(this, "请前往快爆【我的-设置】中升级到最新版本", Toast.LENGTH_SHORT).show();
        } else {
            // The explicit component ties this Intent to the external ID card activity, and the
            // user fields, app id and sign_info travel as extras.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("uid", uid);
            intent.putExtra("nick", nick);
            intent.putExtra("platform", platform);
            intent.putExtra("key", "paysdk");
            intent.putExtra("app_id", CheckConfig.getAppId());
            String sign = AppUtils.getSignatureMd5(this);
            // sign_info is the MD5 of a fixed Base64-encoded string followed by this app's
            // signature MD5 from AppUtils.
            intent.putExtra("sign_info", Md5Util.md5(Base64Utils.encodeUtf8("anJLek1HRkpEMjdt") + sign));
            ComponentName component = new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.idcard.IdCardActivity");
            intent.setComponent(component);
            // Request code 1002 is what onActivityResult matches to read the verification result.
            startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. A non-empty msg is only shown as a toast, an empty one
        // makes FcmManager handle a tick at CountdownManager's current elapsed seconds, and status
        // is only logged.
        if (requestCode == 1002 && data != null) {
            boolean status = data.getBooleanExtra("status", false);
            String msg = data.getStringExtra("msg");
            HykbLog.info("PaySdk", "status = " + status + ", msg = " + msg);
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{
                FcmManager.getInstance().onTick(CountdownManager.getInstance().getElapsed());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means Activity's default key handling, including
        // its back-key tracking, never runs from this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the registration keeps FcmManager from holding a destroyed Activity.
        FcmManager.getInstance().clearActivity();
    }

    /**
     * Reads the hidden Window styleable and calls ActivityInfo.isTranslucentOrFloating through
     * reflection; any failure is printed and treated as not translucent, so the declared
     * orientation is then left alone.
     */
    private boolean isTranslucentActivity() {
        boolean translucent = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            TypedArray typedArray = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            translucent = (Boolean) m.invoke(null, typedArray);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucent;
    }

    /**
     * Sets the Activity's own ActivityInfo to an unspecified orientation through reflection,
     * returning false if the field cannot be reached or changed.
     */
    private boolean unlockOrientation() {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

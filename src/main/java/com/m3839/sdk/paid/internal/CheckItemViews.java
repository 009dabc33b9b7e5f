package com.m3839.sdk.paid.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.c.ResourceUtils;

/**
 * Binds the check screen's views by resource name and shows the four check rows. Setters take the
 * STATE_ constants; any other value falls back to the default look.
 */
public class CheckItemViews {

    private Activity activity;

    // 标题
    private TextView headerText;
    // 检测网络
    private ImageView networkIcon;
    private TextView networkText;
    // 下载快爆
    private ImageView appIcon;
    private TextView appText;
    private Button downloadButton;
    // 快爆登录
    private ImageView userIcon;
    private TextView userText;
    private Button loginButton;
    // 快爆购买
    private ImageView purchaseIcon;
    private TextView purchaseText;
    private Button purchaseButton;

    private TextView bottomTipText;

    private TextView logoText;

    /**
     * The activity must already have its content view set, or the lookups find nothing.
     */
    public CheckItemViews(Activity activity) {
        this.activity = activity;
        bindViews();
        setDefaultTexts();
    }

    private void bindViews() {
        headerText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_header"));

        networkIcon = activity.findViewById(ResourceUtils.getIdResId(activity, "iv_check_network_item"));
        networkText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_check_network"));

        appIcon = activity.findViewById(ResourceUtils.getIdResId(activity, "iv_check_app_item"));
        appText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_check_app"));
        downloadButton = activity.findViewById(ResourceUtils.getIdResId(activity, "btn_check_download"));

        userIcon = activity.findViewById(ResourceUtils.getIdResId(activity, "iv_check_user_item"));
        userText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_check_user"));
        loginButton = activity.findViewById(ResourceUtils.getIdResId(activity, "btn_check_login"));

        purchaseIcon = activity.findViewById(ResourceUtils.getIdResId(activity, "iv_check_purchase_item"));
        purchaseText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_check_purchase"));
        purchaseButton = activity.findViewById(ResourceUtils.getIdResId(activity, "btn_check_purchase"));

        bottomTipText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_check_bottom_tip"));

        logoText = activity.findViewById(ResourceUtils.getIdResId(activity, "tv_logo"));
    }

    /**
     * 设置默认文案和状态
     */
    private void setDefaultTexts() {
        headerText.setText("正在为你进行安全检测");
        downloadButton.setText("前往下载");
        loginButton.setText("前往登录");
        purchaseButton.setText("前往购买");
        // 初始化默认状态
        setNetworkState(HykbCheckActivity.STATE_DEFAULT);
        setAppState(HykbCheckActivity.STATE_DEFAULT);
        setLoginState(HykbCheckActivity.STATE_DEFAULT);
        setPurchaseState(HykbCheckActivity.STATE_DEFAULT);

        // The logo view may be absent from the layout. The other views are used without null
        // checks.
        if (logoText != null) {
            logoText.setText("我们游戏爱好者自己的APP");
        }
    }

    /**
     * 设置网络检测状态
     * @param state 0-默认, 1-通过, 2-拒绝
     */
    public void setNetworkState(int state) {
        // The tip is reset first, so a network reject replaces any earlier tip and a pass clears
        // it.
        setStateIcon(networkIcon, state);
        setBottomTip("");
        switch (state) {
            case HykbCheckActivity.STATE_PASS:
                networkText.setText("网络连接正常");
                break;
            case HykbCheckActivity.STATE_REJECT:
                networkText.setText("是否已连接网络");
                setBottomTip("请检测网络");
                break;
            case HykbCheckActivity.STATE_DEFAULT:
            default:
                networkText.setText("是否已连接网络");
                break;
        }
    }

    /**
     * 设置游戏APP状态
     * @param state 0-默认, 1-通过, 2-拒绝
     */
    public void setAppState(int state) {
        setStateIcon(appIcon, state);
        // The download button is hidden first and shown again only on reject.
        downloadButton.setVisibility(View.GONE);
        switch (state) {
            case HykbCheckActivity.STATE_PASS:
                appText.setText("已安装好游快爆");
                break;
            case HykbCheckActivity.STATE_REJECT:
                appText.setText("未检测到好游快爆");
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case HykbCheckActivity.STATE_DEFAULT:
            default:
                appText.setText("是否安装好游快爆");
                break;
        }
    }

    /**
     * 设置用户登录状态
     * @param state 0-默认, 1-通过, 2-拒绝
     */
    public void setLoginState(int state) {
        // Login state also clears the tip, so any tip must be set after this call.
        setStateIcon(userIcon, state);
        loginButton.setVisibility(View.GONE);
        setBottomTip("");
        switch (state) {
            case HykbCheckActivity.STATE_PASS:
                userText.setText("已登录快爆账号");
                break;
            case HykbCheckActivity.STATE_REJECT:
                userText.setText("未登录快爆账号");
                loginButton.setVisibility(View.VISIBLE);
                break;
            case HykbCheckActivity.STATE_DEFAULT:
            default:
                userText.setText("是否已登录快爆账号");
                break;
        }
    }

    /**
     * 设置游戏购买状态
     * @param state 0-默认, 1-通过, 2-拒绝
     */
    public void setPurchaseState(int state) {
        // Unlike network and login, this does not clear the tip. The "5001" path sets the state
        // and then the tip.
        setStateIcon(purchaseIcon, state);
        purchaseButton.setVisibility(View.GONE);
        switch (state) {
            case HykbCheckActivity.STATE_PASS:
                purchaseText.setText("快爆账号已购买过该游戏");
                break;
            case HykbCheckActivity.STATE_REJECT:
                purchaseText.setText("快爆账号未购买过该游戏");
                purchaseButton.setVisibility(View.VISIBLE);
                break;
            case HykbCheckActivity.STATE_DEFAULT:
            default:
                purchaseText.setText("快爆账号是否已购买过该游戏");
                break;
        }
    }

    /**
     * 设置底部提示文案
     */
    public void setBottomTip(String text) {
        // Empty or null text only deselects the view; the previous text stays in it.
        if (!TextUtils.isEmpty(text)) {
            bottomTipText.setSelected(true);
            bottomTipText.setText(text);
        } else {
            bottomTipText.setSelected(false);
        }
    }

    /**
     * 设置按钮点击监听
     */
    public void setButtonListener(View.OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        purchaseButton.setOnClickListener(listener);
    }

    private void setStateIcon(ImageView imageView, int state) {
        // A missing icon view is skipped.
        if (imageView == null) return;
        switch (state) {
            case HykbCheckActivity.STATE_PASS:
                imageView.setImageResource(ResourceUtils.getDrawableResId(activity, "hykb_icon_check_item_pass"));
                break;
            case HykbCheckActivity.STATE_REJECT:
                imageView.setImageResource(ResourceUtils.getDrawableResId(activity, "hykb_icon_check_item_reject"));
                break;
            case HykbCheckActivity.STATE_DEFAULT:
            default:
                imageView.setImageResource(ResourceUtils.getDrawableResId(activity, "hykb_icon_check_item_default"));
                break;
        }
    }
}

/*
 * Drives a play-time heartbeat loop and shows the prompts the server asks for. start records the
 * player and sends a first heartbeat with duration 0. HeartbeatSender posts each reply back to
 * onHeartbeatResponse, where FcmResponse is refilled and the reply code decides several things:
 * whether CountdownManager starts or stops, whether pop configs are shown, and whether an activity
 * is finished or HykbFcmActivity is launched. CountdownManager reports back through onTick, which
 * sends the next heartbeat, and through onConfigReached, which shows a single config. Application
 * lifecycle callbacks mark the countdown finished while the app is in the background and clear
 * that mark on return.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.c.AppUtils;
import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.c.ResourceUtils;
import com.m3839.sdk.paid.internal.c.ScreenUtils;
import com.m3839.sdk.paid.internal.utils.UiThreadUtils;
import com.m3839.sdk.paid.internal.dialog.ClickHandler;
import com.m3839.sdk.paid.internal.dialog.Dismissable;
import com.m3839.sdk.paid.internal.fcm.bean.FcmResponse;
import com.m3839.sdk.paid.internal.fcm.bean.PopConfigBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class FcmManager implements CountdownManager.TickListener {
    /**
     * Activity from the most recent heartbeat call, used as the context for popups, for launching
     * HykbFcmActivity and for lifecycle registration; held strongly, unlike activityRef.
     */
    private Activity activity;
    private String gameId, uid, nick, platform;
    /**
     * Weak handle set through setActivity. Only this one is finished by the 200 and 202 replies
     * and by a type 2 pop; it is separate from the activity field.
     */
    private WeakReference<Activity> activityRef;

    private HeartbeatSender heartbeatSender;
    private Dismissable popupDialog;
    private String popupUrl; // 悬浮提示窗详情链接，每次显示时更新

    /**
     * Reused across replies: parse overwrites it each time, and the token it holds is sent with
     * the following heartbeat.
     */
    private FcmResponse responseData;
    /**
     * Set only when a stop left the whole app in the background, so the next activity start clears
     * the countdown's finished mark once rather than on every start.
     */
    private boolean wasStopped; // 后台状态标识，前台状态

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (wasStopped) {
                CountdownManager.getInstance().setFinished(false);
                wasStopped = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stops caused by moving between the app's own activities are ignored; only a stop
            // that leaves the app in the background marks the countdown finished.
            if (AppUtils.isAppInBackground(activity)) {
                wasStopped = true;
                CountdownManager.getInstance().setFinished(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen once.
     */
    private static class SingletonHolder {
        private static final FcmManager instance = new FcmManager();
    }

    public static FcmManager getInstance() {
        return FcmManager.SingletonHolder.instance;
    }

    private FcmManager() {
        responseData = new FcmResponse();
        heartbeatSender = new HeartbeatSender();
        // Registers the single instance as the countdown's listener, so ticks and reached configs
        // arrive in onTick and onConfigReached.
        CountdownManager.getInstance().setListener(this);
    }

    @Override
    public void onTick(int seconds) {
        // The tick's seconds become the heartbeat duration, reusing the activity, game and user
        // stored by the last heartbeat.
        startHeartbeat(activity, gameId, uid, seconds);
    }

    /**
     * A type 2 config shows the floating tip, without a detail link when it carries none. Any
     * other type goes through showPopConfigs as a one-element list.
     */
    @Override
    public void onConfigReached(PopConfigBean config) {
        if (config.type == 2) {
            showFloatPop(config.content, config.linkBean == null ? null : config.linkBean.text,
                    config.linkBean == null ? null : config.linkBean.url);
        } else {
            List<PopConfigBean> list = new ArrayList<>();
            list.add(config);
            showPopConfigs(list);
        }
    }

    // 开始调用心跳接口
    public void start(Activity activity, String gameId, String uid, String nick, String platform) {
        HykbLog.info("PaidSdk", "gameId = " + gameId + ", uid = " + uid + ",nick = " + nick);
        this.nick = nick;
        this.platform = platform;
        // Must run before registerLifecycle, because startHeartbeat stores the activity that
        // registration reads; with a null activity no callbacks are registered.
        startHeartbeat(activity, gameId, uid, 0);
        registerLifecycle();
    }

    // 心跳接口
    private void startHeartbeat(Activity activity, String gameId, String uid, long duration) {
        // Stored before sending, so later ticks and popups see these values even when the send
        // throws.
        this.activity = activity;
        this.gameId = gameId;
        this.uid = uid;
        try {
            // The token comes from the previous reply; before any reply it is null and
            // HeartbeatSender leaves it out.
            heartbeatSender.sendHeartbeat(gameId, uid, responseData.getToken(), duration);
        } catch (Exception e) {
            // Send failures are printed and swallowed; no other state changes.
            e.printStackTrace();
        }
    }

    // 心跳接口返回
    public void onHeartbeatResponse(String response) {
        handleResponse(response);
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            JSONObject result = jsonObject.optJSONObject("result");
            // Parsed before the code is checked, so every reply, rejections included, replaces the
            // interval, token, remaining time and config lists.
            responseData.parse(result);
            switch (code) {
                // Stops ticking and lifecycle tracking, then opens HykbFcmActivity without
                // configs.
                case 100:
                    CountdownManager.getInstance().stop();
                    unregisterLifecycle();
                    launchFcmActivity();
                    break;
                case 201:
                    // Countdown configs are handed over sorted by descending moment, and the
                    // countdown restarts with the server's interval.
                    CountdownManager.getInstance().setCountdown(responseData.getTimeRemaining(), sortByMoment());
                    CountdownManager.getInstance().start(responseData.getInterval());
                    showPopConfigs(responseData.getPopConfigs());
                    break;
                case 202:
                    CountdownManager.getInstance().setCountdown(responseData.getTimeRemaining(), sortByMoment());
                    CountdownManager.getInstance().start(responseData.getInterval());
                    // With neither pop nor countdown configs, the offline config is shown alone;
                    // with only countdown configs, the held activity is finished; otherwise the
                    // pop configs are shown. If no offline object was ever parsed, the list holds
                    // null, which showPopConfigs skips.
                    if (responseData.getPopConfigs().size() == 0 && responseData.getCountdownConfigs().size() == 0) {
                        List<PopConfigBean> list = new ArrayList<>();
                        list.add(responseData.getOffline());
                        showPopConfigs(list);
                    } else if (responseData.getPopConfigs().size() == 0) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        showPopConfigs(responseData.getPopConfigs());
                    }
                    break;
                case 200:
                    CountdownManager.getInstance().setCountdown(responseData.getTimeRemaining(), sortByMoment());
                    CountdownManager.getInstance().start(responseData.getInterval());
                    // The countdown keeps running, and the activity held in activityRef is
                    // finished if it is still alive.
                    if (getActivity() != null) {
                        HykbLog.info("PaidSdk", "finish");
                        getActivity().finish();
                    }
                    break;
                case 203:
                    // Shows the configs, then ends ticking and lifecycle tracking; unlike code
                    // 100, no activity is launched directly here.
                    showPopConfigs(responseData.getPopConfigs());
                    CountdownManager.getInstance().stop();
                    unregisterLifecycle();
                    break;
                case 403:
                    HykbLog.debug("fcm", message);
                    // Both rejection codes report 403 to the listener with a user-facing message
                    // and leave the countdown untouched; any other code does nothing after the
                    // parse.
                    CheckConfig.getListener().onReject(403, "token异常, 请退出游戏重新登录");
                    break;
                case 401: // 参数不全
                    HykbLog.debug("fcm", message);
                    CheckConfig.getListener().onReject(403, "参数不全");
                    break;
            }
        } catch (Throwable th) {
            // Rethrows the original throwable, JSONException included, without wrapping; when
            // reached from HeartbeatSender, its Exception catch logs it.
            throw rethrow(th);
        }
    }

    /**
     * Sorts the countdown list in place, so the list inside responseData is reordered too; moments
     * 60, 300, 120 come out as 300, 120, 60.
     */
    private List<PopConfigBean> sortByMoment() {
        List<PopConfigBean> beans = responseData.getCountdownConfigs();
        if (beans == null) {
            return new ArrayList<>();
        }
        Collections.sort(beans, new Comparator<PopConfigBean>() {
            @Override
            public int compare(PopConfigBean o1, PopConfigBean o2) {
                return compareMoment(o1, o2);
            }

            public int compareMoment(PopConfigBean m1, PopConfigBean m2) {
                return m2.moment - m1.moment;
            }
        });
        return beans;
    }

    /**
     * Only two list shapes do anything: one config, or two configs where at least one is type 1.
     * Every other size, empty included, shows nothing. The work is posted to the UI thread because
     * it opens views and activities.
     */
    public void showPopConfigs(final List<PopConfigBean> beans) {
        HykbLog.info("PaidSdk", "beans.size = " + beans.size());
        if (beans.size() == 1) {
            final PopConfigBean first = beans.get(0);
            UiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 1 opens HykbFcmActivity with the list, and type 2 shows the floating
                    // tip and finishes the held activity; null and other types are skipped.
                    if (first != null && first.type == 1) {
                        launchFcmActivityWithConfig(beans);
                    } else if (first != null && first.type == 2) {
                        showFloatPop(first.content, first.linkBean == null ? null : first.linkBean.text,
                                first.linkBean == null ? null : first.linkBean.url);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        } else if (beans.size() == 2 && (beans.get(0).type == 1 || beans.get(1).type == 1)) {
            UiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launchFcmActivityWithConfig(beans);
                }
            });
        }
    }

    // 显示悬浮提示窗，点击详情文字时打开 url
    public void showFloatPop(String tip, String link, final String url) {
        // Reuses the open popup by swapping both texts. The detail click opens the latest url.
        popupUrl = url;
        if (popupDialog != null) {
            popupDialog.setText(ResourceUtils.getIdResId(activity, "tv_tip"), tip);
            popupDialog.setText(ResourceUtils.getIdResId(activity, "tv_detail"), link);
            popupDialog.show();
            return;
        }
        // Offsets are minus half the screen width and minus a quarter of the screen height, so a
        // 1080 by 1920 screen gives -540 and -480; the popup is given a duration of 3000.
        popupDialog = new Dismissable(activity).setDuration(3000)
                .setContentView(ResourceUtils.getLayoutResId(activity, "hykb_float_pop"))
                .setXOffset(-ScreenUtils.getScreenWidth(activity) / 2)
                .setYOffset(-ScreenUtils.getScreenHeight(activity) / 4)
                .setText(ResourceUtils.getIdResId(activity, "tv_tip"), tip)
                .setText(ResourceUtils.getIdResId(activity, "tv_detail"), link)
                .setOnClickListener(ResourceUtils.getIdResId(activity, "iv_close"), new ClickHandler<ImageView>() {
                    @Override
                    public void onClick(Dismissable dismissable, ImageView view) {
                        dismissable.dismiss();
                        // Clearing the field makes the next showFloatPop build a new popup instead
                        // of reusing the dismissed one.
                        popupDialog = null;
                    }
                })
                .setOnClickListener(ResourceUtils.getIdResId(activity, "tv_detail"), new ClickHandler<TextView>() {
                    @Override
                    public void onClick(Dismissable dismissable, TextView view) {
                        // Reads the field rather than the url argument, so a reused popup opens
                        // its latest link; an empty or null url does nothing.
                        if (!TextUtils.isEmpty(popupUrl)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(popupUrl));
                            activity.startActivity(intent);
                        }
                    }
                }).show();
    }

    /**
     * Dismisses the popup so it does not stay over the new screen, and launches nothing without an
     * activity. CLEAR_TOP removes activities above an existing HykbFcmActivity, and the flag extra
     * marks this configless launch.
     */
    private void launchFcmActivity() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        if (activity == null)
            return;
        Intent intent = new Intent(activity, HykbFcmActivity.class);
        intent.putExtra("flag", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Passes uid, nick and platform with the configs. The raw cast needs an ArrayList, which every
     * list built in this class and in FcmResponse is. SINGLE_TOP hands the intent to a
     * HykbFcmActivity already on top instead of stacking another.
     */
    private void launchFcmActivityWithConfig(List<PopConfigBean> beans) {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        if (activity == null)
            return;
        Intent intent = new Intent(activity, HykbFcmActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nick", nick);
        intent.putExtra("platform", platform);
        intent.putParcelableArrayListExtra("config", (ArrayList) beans);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Only stores the weak handle; the activity used for heartbeats and popups is unchanged.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Afterwards, the finish calls in handleResponse and showPopConfigs have no target.
     */
    public void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    private Activity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Registers on the Application, so the callbacks fire for every activity of the app.
     */
    private void registerLifecycle() {
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Uses the current activity field's Application; with a null activity, the callbacks stay
     * registered.
     */
    private void unregisterLifecycle() {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    // 原样抛出受检异常，无需包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(th), so T is inferred as an unchecked type and no throws
        // clause is needed, while the unchecked cast lets the real throwable through. The return
        // type exists only so the call can follow throw.
        throw (T) thrown;
    }
}

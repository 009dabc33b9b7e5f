/*
 * Runs a once-a-second tick chain on a Handler, shared through one lazily created instance. Each
 * tick counts elapsed seconds and reports every interval-th second to the TickListener. Once
 * setCountdown supplies a remaining time, each tick also counts it down and reports the first pop
 * config whose moment equals it. start begins the chain, setFinished(false) restarts it and stop
 * cancels the queued tick, while callbacks are skipped whenever no listener is set.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.os.Handler;

import com.m3839.sdk.paid.internal.c.HykbLog;
import com.m3839.sdk.paid.internal.fcm.bean.PopConfigBean;

import java.util.ArrayList;
import java.util.List;

public class CountdownManager {
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper and every tick runs on it.
     */
    private Handler handler = new Handler();
    private boolean finished = false;
    private int elapsed = 0; // 已走过的时间（秒）
    private int interval; // 触发间隔（秒）

    /**
     * -1 means no countdown is set, so the tick skips both the decrement and the countdown-finish
     * step.
     */
    private int remaining = -1; // 剩余时间（秒）

    private List<PopConfigBean> configs = new ArrayList<>();

    private TickListener listener;

    private boolean running = false; // 是否正在运行

    private CountdownManager() {

    }

    private static class InstanceHolder {
        private static final CountdownManager instance = new CountdownManager();
    }

    public static CountdownManager getInstance() {
        return InstanceHolder.instance;
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (interval <= 0) {
                handler.removeCallbacks(tickTask);
                finished = true;
                running = false;
                return;
            }
            // 每秒触发一次
            elapsed++;
            // 已走时间为触发间隔的整数倍时回调
            if (elapsed >= interval && elapsed % interval == 0) {
                if (listener != null) {
                    listener.onTick(elapsed);
                }
            }

            // 倒计时
            if(remaining != -1) remaining--;

            // 检查是否到达某个配置的 moment
            for (int i = 0, size = configs.size(); i < size; i++) {
                // remaining is decremented before this check, so with setCountdown(300, ...) the
                // first tick compares against 299 and a moment of 300 is never matched; only the
                // first matching config is reported.
                PopConfigBean config = configs.get(i);
                if (config != null && config.moment == remaining) {
                    if (listener != null) {
                        HykbLog.info("PaySdk", "倒计时 -->" + remaining);
                        listener.onConfigReached(config);
                    }
                    break;
                }
            }

            // 倒计时结束（-1 表示未设置倒计时）
            if (remaining != -1 && remaining <= 0) {
                if (listener != null) {
                    listener.onTick(elapsed);
                    handler.removeCallbacks(tickTask);
                    finished = true;
                    running = false;
                }
            }

            if (!finished) {
                // 继续下一秒
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface TickListener {
        void onTick(int elapsedSeconds);

        // 到达倒计时触发点的回调
        void onConfigReached(PopConfigBean config);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        if (!finished) {
            // A tick still queued is replaced, so only one chain runs.
            handler.removeCallbacks(tickTask);
            handler.post(tickTask);
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * 开始计时（intervalSeconds 必须 > 0）
     */
    public void start(int intervalSeconds) {
        this.interval = intervalSeconds;
        // interval is set before this check, so calling start while already running only changes
        // the period of the existing chain.
        if (running) return;
        finished = false;
        handler.post(tickTask);
        running = true;
    }

    /**
     * 设置倒计时
     */
    public void setCountdown(int remainingTime, List<PopConfigBean> configList) {
        this.remaining = remainingTime;
        if (configList != null) this.configs.addAll(configList);
    }

    public void stop() {
        handler.removeCallbacks(tickTask);
        running = false;
    }

    public int getElapsed() {
        return elapsed;
    }
}

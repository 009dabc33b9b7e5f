/*
 * Shows a floating view over an activity, built with chained setters and then shown.
 * setContentView must run before setText, setOnClickListener and show, since they all use the
 * inflated view. show adds that view to the activity's WindowManager with one shared set of
 * centered, wrap-content, translucent window params. While the duration is positive, show also
 * posts a WeakRunnable holding this tip on a main-looper handler. The showing flag, shared by
 * show, dismiss and shouldDismiss, keeps the view from being added twice or removed when it was
 * never added.
 */
package com.m3839.sdk.paid.internal.dialog;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Floating tip added to the activity's window. It dismisses itself once its duration has passed,
 * and can be shown again after that.
 */
public class Dismissable {

    private final Activity activity;
    /**
     * Bound to the main looper. Both show and dismiss clear every callback on it, so it must carry
     * nothing but this tip's timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One params object is passed to each addView, so offsets set before show apply to the window.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View contentView;
    private int duration;
    private boolean showing;

    public Dismissable(Activity activity) {
        this.activity = activity;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        // A non-focusable window leaves key input with the activity underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Milliseconds, as handed to postDelayed. Zero or a negative value posts no timer, so the tip
     * stays until dismiss is called.
     */
    public Dismissable setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Dismissable setContentView(int layoutResId) {
        contentView = LayoutInflater.from(activity).inflate(layoutResId, null);
        return this;
    }

    public Dismissable setXOffset(int x) {
        params.x = x;
        return this;
    }

    public Dismissable setYOffset(int y) {
        params.y = y;
        return this;
    }

    /**
     * The id must name a TextView in the inflated layout, or the cast fails.
     */
    public Dismissable setText(int viewId, CharSequence text) {
        ((TextView) contentView.findViewById(viewId)).setText(text);
        return this;
    }

    public Dismissable setOnClickListener(int viewId, ClickHandler<? extends View> handler) {
        new ClickBinder(this, contentView.findViewById(viewId), handler);
        return this;
    }

    /**
     * Adds the view unless it already shows, and restarts the countdown to its dismissal.
     */
    public Dismissable show() {
        if (!showing) {
            activity.getWindowManager().addView(contentView, params);
            showing = true;
        }
        // Clearing before reposting makes a repeated show restart the timer instead of stacking
        // timers. With 3000 ms, shows at 0 and 2000 leave a single pending run at 5000.
        handler.removeCallbacksAndMessages(null);
        if (duration > 0) {
            handler.postDelayed(new WeakRunnable(this), duration);
        }
        return this;
    }

    public void dismiss() {
        // Cancels any pending timer first, so a later show is not cut short by an earlier post.
        handler.removeCallbacksAndMessages(null);
        if (showing) {
            showing = false;
            activity.getWindowManager().removeViewImmediate(contentView);
        }
    }

    /**
     * Returns the showing flag: true from show until dismiss.
     */
    public boolean shouldDismiss() {
        return showing;
    }
}

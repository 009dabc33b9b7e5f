/*
 * Holds its Dismissable only weakly, and when run dismisses it only if it is still reachable and
 * its shouldDismiss check agrees.
 */
package com.m3839.sdk.paid.internal.dialog;

import java.lang.ref.WeakReference;

final class WeakRunnable extends WeakReference<Dismissable> implements Runnable {

    WeakRunnable(Dismissable dismissable) {
        super(dismissable);
    }

    @Override
    public void run() {
        Dismissable dismissable = get();
        if (dismissable != null && dismissable.shouldDismiss()) {
            dismissable.dismiss();
        }
    }
}

/*
 * Registers itself as the view's click listener when constructed, then forwards each click,
 * together with the dismissable owner, to the ClickHandler.
 */
package com.m3839.sdk.paid.internal.dialog;

import android.view.View;

final class ClickBinder implements View.OnClickListener {
    private final Dismissable owner;
    private final ClickHandler callback;

    ClickBinder(Dismissable owner, View view, ClickHandler callback) {
        this.owner = owner;
        this.callback = callback;
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        callback.onClick(owner, v);
    }
}

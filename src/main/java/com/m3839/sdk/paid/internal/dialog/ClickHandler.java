package com.m3839.sdk.paid.internal.dialog;

import android.view.View;

/**
 * 点击事件处理器
 * @param <V> 视图类型
 */
public interface ClickHandler<V extends View> {
    /**
     * Gets the owner along with the clicked view, so the handler can close the owner itself.
     */
    void onClick(Dismissable dismissable, V view);
}

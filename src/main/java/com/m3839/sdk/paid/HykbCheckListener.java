package com.m3839.sdk.paid;

/**
 * Implemented by the game and handed to CheckConfig.init: the check ends in one of these calls.
 */
public interface HykbCheckListener {
    void onAllowEnter();

    void onReject(int code, String msg);
}

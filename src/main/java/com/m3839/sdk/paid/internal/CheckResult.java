package com.m3839.sdk.paid.internal;

/**
 * Only code "100" counts as success.
 */
public class CheckResult {

    private String code;
    private String userId;
    private String userType;
    private String timeStamp;
    private String token;


    /**
     * Code-only form for failure replies; the other fields stay null.
     */
    public CheckResult(String code) {
        this.code = code;
    }

    public CheckResult(String code, String userId, String userType, String timeStamp, String token) {
        this.code = code;
        this.userId = userId;
        this.userType = userType;
        this.timeStamp = timeStamp;
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSuccess() {
        return "100".equals(code);
    }

    public String getToken() {
        return token;
    }
}

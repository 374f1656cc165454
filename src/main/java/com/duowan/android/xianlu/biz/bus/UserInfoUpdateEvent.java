/*
 * Flag-only event; it holds no user data, so receivers must read the updated information
 * elsewhere.
 */
package com.duowan.android.xianlu.biz.bus;

/**
 * notifyUserInfoUpdateEvent always posts this with success set to true.
 */
public class UserInfoUpdateEvent {
    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}

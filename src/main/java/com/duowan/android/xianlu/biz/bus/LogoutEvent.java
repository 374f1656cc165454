/*
 * Event that notifyLogoutEvent posts with its success flag set to true.
 */
package com.duowan.android.xianlu.biz.bus;

public class LogoutEvent {
    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}

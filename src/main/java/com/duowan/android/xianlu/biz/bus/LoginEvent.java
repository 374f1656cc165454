/*
 * Event that notifyLoginEvent posts with its success flag set to true.
 */
package com.duowan.android.xianlu.biz.bus;

public class LoginEvent {
    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}

/*
 * Event object holding a single success flag, read through isSuccess.
 */
package com.duowan.android.xianlu.biz.bus;

public class FollowEvent {

    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}

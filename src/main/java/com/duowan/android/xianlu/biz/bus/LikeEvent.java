/*
 * Event object with one boolean success flag and its accessor pair.
 */
package com.duowan.android.xianlu.biz.bus;

public class LikeEvent {

    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}

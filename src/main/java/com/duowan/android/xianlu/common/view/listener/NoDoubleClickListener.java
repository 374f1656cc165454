/*
 * Throttles clicks. onClick calls the subclass's noDoubleClick only when at least
 * MIN_CLICK_DELAY_TIME ms have passed since the last click it let through.
 */
package com.duowan.android.xianlu.common.view.listener;

import android.view.View;

/**
 * @Description: 防止重复点击: a click less than 1000 ms after the last accepted one is dropped
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    // Starts one interval back, so the first click always passes whatever the clock reads.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // A dropped click leaves lastClickTime unchanged, so of clicks at t, t+600 and t+1100 ms,
        // the first and third pass.
        if (currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime;
            noDoubleClick(v);
        }
    }

    public abstract void noDoubleClick(View v);
}

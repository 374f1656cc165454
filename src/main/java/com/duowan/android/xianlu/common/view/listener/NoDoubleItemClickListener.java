/*
 * Applies the same throttle to list item clicks. onItemClick forwards all four arguments to
 * noDoubleClick only when 1000 ms or more have passed since the last forwarded click. The
 * timestamp belongs to the listener instance, so lists that need separate throttles need separate
 * instances.
 */
package com.duowan.android.xianlu.common.view.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * @Description: 防止列表项重复点击: a click less than 1000 ms after the last accepted one is dropped
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    // Starts one interval back, so the first click always passes whatever the clock reads.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentClickTime = System.currentTimeMillis();
        // The window counts from the last accepted click, not the last tap, so steady taps every
        // 400 ms get through once every 1200 ms.
        if (currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime;
            noDoubleClick(parent, view, position, id);
        }
    }

    public abstract void noDoubleClick(AdapterView<?> parent, View view, int position, long id);
}

/*
 * Callback base with a one-way finished flag: finish sets it and nothing clears it.
 */
package com.duowan.android.xianlu.biz.way.listenner;

public abstract class TimerCallback implements CommonCallback {
    private boolean isFinish = false;

    public void finish() {
        isFinish = true;
    }

    public boolean isFinished() {
        return isFinish;
    }
}

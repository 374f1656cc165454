/*
 * Lets callers ask whether the main view is visible and the app foregrounded.
 */
package com.duowan.android.xianlu.biz.way.listenner;

public interface WayNotifyMainViewInterface {

    /**
     * 判断当前视图是否可见
     */
    public abstract boolean isVisible();

    /**
     * 判断当前程序是否在最前面
     */
    public abstract boolean isAppOnForeground();

}

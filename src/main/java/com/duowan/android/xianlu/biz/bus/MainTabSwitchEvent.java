/*
 * Carries a tab index; with no setter, only code in this package can set tabIndex.
 */
package com.duowan.android.xianlu.biz.bus;

/**
 * 切换主界面的 tab, tabIndex 为 tab 的序号
 */
public class MainTabSwitchEvent {
    int tabIndex;

    public int getTabIndex() {
        return tabIndex;
    }

}

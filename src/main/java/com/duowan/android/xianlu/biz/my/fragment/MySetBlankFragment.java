/*
 * Placeholder page of the settings pager that creates no view: it only logs the container in
 * onCreateView. Like the other pages, its onLeftClick sends the pager back to the main settings
 * page, using the ViewPager given through setViewPager.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 系统空白界面
 */

public class MySetBlankFragment extends BaseFragment {

    private static final String tag = MySetBlankFragment.class.getName();

    private String loginUid;

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(tag, String.format("initView container=%s", container));
        // Returning null leaves the fragment without a view, so getView() stays null for it.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loginUid = UserUtil.getLoginUid();
        Log.i(tag, String.format("initView loginUid=%s", loginUid));
    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        setTitle("消息提示");
        setLeftImageViewVisible(View.VISIBLE);
        setLeftText("");
        setRightImageViewVisible(View.GONE);
        setRightText("");
    }

    /**
     * 点击事件
     */
    private void initClickEvent() {
    }

    @Override
    protected void onLeftClick() {
        // viewPager must have been set through setViewPager first; false skips the scroll
        // animation.
        viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
    }

    @Override
    public void onClick(View v) {
        // Only the base handling runs; the switch has no cases of its own.
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}

/*
 * Shows an empty-state page for a way list. It reads the way type from the hosting activity's
 * intent and picks the message and button label for that type. A button press opens the
 * recommendation page of the main screen. All setup runs in onActivityCreated, which must find the
 * views before the labels are written and the listener is attached.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 
 * usage:my way blank page.
 */
public class MyWayBlankFragment extends BaseFragment {
    private final static String tag = MyWayBlankFragment.class.getName();

    private Activity activity;
    private String loginUid; // 登录者
    private int wayType; // 当前线路类型
    private TextView fMyWayBlankTvComment;
    private Button fMyWayBlankBtn;

    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_way_blank, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initView finds the TextView and Button and reads wayType, and
        // initShowText and initOnclickEvent both depend on those.
        initBase();
        initView();
        initShowText();
        initOnclickEvent();
    }

    /**
     * step 初始化展示组件
     */
    private void initView() {
        activity = getActivity();
        loginUid = UserUtil.getLoginUid();
        // A missing extra yields -1, which matches no branch below, so the layout's default text
        // stays and a button press does nothing.
        wayType = activity.getIntent().getIntExtra("wayType", -1);
        Log.i(tag, String.format("initView loginUid=%s, wayType=%s", loginUid, wayType));

        fMyWayBlankTvComment = (TextView) getView().findViewById(R.id.f_myway_blank_tv_comment);
        fMyWayBlankBtn = (Button) getView().findViewById(R.id.f_myway_blank_btn);
    }

    /**
     * step 初始化文案
     */
    private void initShowText() {
        // Types 1 to 4 each set their own message, but all four use the same button label.
        if (wayType == 1) {
            fMyWayBlankTvComment.setText("还没有走过任何线路哦，去发现新线路吧");
            fMyWayBlankBtn.setText("去发现线路");
        } else if (wayType == 2) {
            fMyWayBlankTvComment.setText("电脑登录http://routes.example导入线路");
            fMyWayBlankBtn.setText("去发现线路");
        } else if (wayType == 3) {
            fMyWayBlankTvComment.setText("还没有下载任何线路哦，去发现新线路吧");
            fMyWayBlankBtn.setText("去发现线路");
        } else if (wayType == 4) {
            fMyWayBlankTvComment.setText("还没有收藏任何线路哦，去发现新线路吧");
            fMyWayBlankBtn.setText("去发现线路");
        }
    }

    /**
     * step 初始化点击事件
     */
    private void initOnclickEvent() {
        // The fragment itself is the listener, so clicks arrive in onClick below.
        fMyWayBlankBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.f_myway_blank_btn:
            // Every known type from 1 to 4 leads to the recommendation page; any other value, such
            // as the default -1, leaves the press without effect.
            if (wayType == 1) {
                toRecommendPage();
            } else if (wayType == 2) {
                toRecommendPage();
            } else if (wayType == 3) {
                toRecommendPage();
            } else if (wayType == 4) {
                toRecommendPage();
            }
            break;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 跳转到推荐页。
     */
    private void toRecommendPage() {
        // Opens the main activity on its MAIN_POP page, starting from the host activity.
        UiSwitchUtil.toMainActivity(getActivity(), MainActivity.MainFragmentPage.MAIN_POP);
    }
}

/*
 * Shows the way hub: a two-tab TabHost with way and favourite sections, plus rows that each open
 * the way list for one way type. Views are looked up and listeners attached in onActivityCreated,
 * once the layout exists. onClick maps the three rows to types 1, 2 and 3 for the logged-in user.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableRow;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 
 * usage:my way page.
 */
public class MyWayFragment extends Fragment implements View.OnClickListener {
    private String tag = MyWayFragment.class.getName();
    Context ctx;

    TabHost tabHost;
    LinearLayout fMwLlRoad;
    GridLayout glMhLove;
    ScrollView fMwSvRoad;
    ScrollView fMwSvLove;
    // 各项线路
    TableRow fMwTrRoadPass;
    TableRow fMwTrRoadImport;
    TableRow fMwTrRoadDownload;

    private String loginUid; // 登录用户
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container does not apply the root's layout
        // parameters from the XML.
        View rootView = inflater.inflate(R.layout.fragment_my_way, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initOnclickEvent();
    }

    private void initView() {
        ctx = getActivity();
        loginUid = UserUtil.getLoginUid();

        // 线路
        tabHost = (TabHost) getView().findViewById(R.id.f_mw_tabhost);
        // A TabHost found by id must be set up before tabs are added.
        tabHost.setup();
        // Each tab shows a scroll view from the same layout, referenced by id; the tag strings
        // only name the tabs.
        tabHost.addTab(tabHost.newTabSpec("one").setIndicator("线路").setContent(R.id.f_mw_sv_road));
        tabHost.addTab(tabHost.newTabSpec("two").setIndicator("喜欢").setContent(R.id.f_mw_sv_love));

        fMwLlRoad = (LinearLayout) getView().findViewById(R.id.f_mw_ll_road);
        glMhLove = (GridLayout) getView().findViewById(R.id.gl_mh_love);
        fMwSvRoad = (ScrollView) getView().findViewById(R.id.f_mw_sv_road);
        fMwSvLove = (ScrollView) getView().findViewById(R.id.f_mw_sv_love);
        fMwTrRoadPass = (TableRow) getView().findViewById(R.id.f_mw_tr_road_pass);
        fMwTrRoadImport = (TableRow) getView().findViewById(R.id.f_mw_tr_road_import);
        fMwTrRoadDownload = (TableRow) getView().findViewById(R.id.f_mw_tr_road_download);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getActivity().getSharedPreferences("SHARED_FIELD", 0);
    }

    /**
     * 各个组件初始化监听事件。
     */
    private void initOnclickEvent() {
        // 各项线路
        fMwSvRoad.setOnClickListener(this);
        // The two scroll views also get the listener, but onClick has no case for them, so their
        // clicks reach the default branch.
        fMwSvLove.setOnClickListener(this);
        fMwTrRoadPass.setOnClickListener(this);
        fMwTrRoadImport.setOnClickListener(this);
        fMwTrRoadDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Logs the clicked id next to the two scroll view ids so they can be compared.
        Log.w(tag, "onClick v.getId()=" + v.getId());
        Log.w(tag, "onClick R.id.f_mw_sv_road=" + R.id.f_mw_sv_road);
        Log.w(tag, "onClick R.id.f_mw_sv_love=" + R.id.f_mw_sv_love);
        switch (v.getId()) {
        // 走过
        case R.id.f_mw_tr_road_pass:
            // Each row passes the logged-in uid and its type to MyWayUtil.getParamMap: 1 for
            // walked, 2 for imported, 3 for downloaded. The -1 argument is the same for all three.
            UiSwitchUtil.toMyWayList(getActivity(), -1, MyWayUtil.getParamMap(loginUid, 1));
            break;
        // 导入
        case R.id.f_mw_tr_road_import:
            UiSwitchUtil.toMyWayList(getActivity(), -1, MyWayUtil.getParamMap(loginUid, 2));
            break;
        // 下载
        case R.id.f_mw_tr_road_download:
            UiSwitchUtil.toMyWayList(getActivity(), -1, MyWayUtil.getParamMap(loginUid, 3));
            break;
        default:
            // Any other view, including both scroll views, only writes this log line.
            Log.i(tag, "无按钮点击事件");
            break;
        }
    }

}// class end here

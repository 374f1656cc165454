/*
 * About page of the settings pager: it shows the app version name, opens the welcome screen from
 * the introduction row and checks for updates through the Umeng update agent. Once the activity
 * exists it runs initBase, finds the views, sets up the title bar and registers the fragment as
 * click listener on the rows, whose ids are handled in noDoubleClick. The left title button moves
 * the shared ViewPager, which is injected through setViewPager, back to the main settings page. An
 * info dialog opened by the check is kept so onDestroyView can dismiss it.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.ui.widget.dialog.AlertDialog;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MySetAboutFragment extends BaseFragment {
    private static final String tag = MySetAboutFragment.class.getName();

    private LinearLayout fMySetAboutLlIntroduce;
    private LinearLayout fMySetAboutLlCheckVersion;
    private TextView fMySetAboutTvCheckVersion;
    private LinearLayout fMySetAboutLlWechat;
    private LinearLayout fMySetAboutLlQQGroup;

    /**
     * Read in initView and only logged.
     */
    private String loginUid;

    /**
     * Must be set through setViewPager before the left title button is pressed, because
     * onLeftClick uses it without a null check.
     */
    private ViewPager viewPager;

    /**
     * Holds the already-latest dialog so onDestroyView can pass it to DialogUtil.dismiss; it stays
     * null until that dialog has been shown.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against the container with attachToRoot false takes layout params from the
        // container and leaves adding the view to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_my_set_about, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These steps run here because getView() is only set after onCreateView returns, and
        // initView depends on it.
        initBase();
        initView();
        initTitle();
        initClickEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loginUid = UserUtil.getLoginUid();
        Log.i(tag, String.format("initView loginUid=%s", loginUid));

        fMySetAboutLlIntroduce = (LinearLayout) getView().findViewById(R.id.f_myset_about_ll_introduce);
        fMySetAboutLlCheckVersion = (LinearLayout) getView().findViewById(R.id.f_myset_about_ll_check_version);
        fMySetAboutTvCheckVersion = (TextView) getView().findViewById(R.id.f_myset_about_tv_check_version);
        // The version text comes from MySetHelper's version name, not from the update check.
        fMySetAboutTvCheckVersion.setText(MySetHelper.getInstance(getActivity()).getVersionName());

        fMySetAboutLlWechat = (LinearLayout) getView().findViewById(R.id.f_myset_about_ll_wechat);
        fMySetAboutLlQQGroup = (LinearLayout) getView().findViewById(R.id.f_myset_about_ll_qqgroup);
    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        setTitle("关于");
        setLeftImageViewVisible(View.VISIBLE);
        setLeftText("");
        setRightImageViewVisible(View.GONE);
        setRightText("");
    }

    /**
     * 点击事件
     */
    private void initClickEvent() {
        fMySetAboutLlIntroduce.setOnClickListener(this);
        fMySetAboutLlCheckVersion.setOnClickListener(this);
        fMySetAboutLlWechat.setOnClickListener(this);
        fMySetAboutLlQQGroup.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick() {
        // Passing false jumps straight to the main page without the smooth-scroll animation.
        viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
    }

    @Override
    public void noDoubleClick(View v) {
        super.noDoubleClick(v);
        switch (v.getId()) {
            //功能介绍
            case R.id.f_myset_about_ll_introduce:
                UiSwitchUtil.toWelcomeActivity(getActivity());
                break;
            //检查版本
            case R.id.f_myset_about_ll_check_version:
                checkVersion();
                break;
            case R.id.f_myset_about_ll_wechat:
                break;
            case R.id.f_myset_about_ll_qqgroup:
                break;
            default:
                break;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onDestroyView() {
        DialogUtil.dismiss(alertDialog);
        super.onDestroyView();
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {
        Log.i(tag, "checkVersion");
        // With auto popup turned off, the listener alone decides what the user sees for each
        // status.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // The listener is registered on the static agent right before forceUpdate, so the reply to
        // this check reaches this fragment's getActivity().
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                Log.i(tag, String.format("checkVersion updateStatus=%s, updateInfo=%s", updateStatus, JSON.toJSONString(updateInfo)));
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        // Only this dialog is stored for onDestroyView; the update dialog and the
                        // timeout toast are not tracked, and other statuses are ignored.
                        alertDialog = DialogUtil.info(getActivity(), "版本更新", "你已经是最新版本");
                        break;
                    case 3: // time out
                        ToastUtil.show(getActivity(), "网络连接超时");
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts the check when the user asks for it; the outcome arrives in the listener
        // registered above.
        UmengUpdateAgent.forceUpdate(getActivity());
    }
}

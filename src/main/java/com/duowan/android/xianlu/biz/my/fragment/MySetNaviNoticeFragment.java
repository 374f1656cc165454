/*
 * Holds three navigation voice-prompt toggles, each stored through MySetHelper under its own key
 * with a default of true. Stored values are applied before the listeners are attached, so a save
 * happens only on a user change. Back either finishes the activity or returns to the ViewPager's
 * main page, depending on the closeWhenReturn intent extra.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.util.log.Log;

/** 
 * <p>Title: MySetNaviNoticeFragment.java</p>
 * <p>Description: 导航语音提醒设置</p>
 */
public class MySetNaviNoticeFragment extends BaseFragment {
	private static final String tag = MySetNaviNoticeFragment.class.getName();
	private ViewPager viewPager;
	/**
	 * Not assigned anywhere in this class, so the initView log always prints null for it.
	 */
	private Long loginUid;

	private boolean closeWhenReturn;
	private ToggleButton fMySetNaviNoticeSbWayPoint, fMySetNaviNoticeSbOutWay,
			fMySetNaviNoticeSbKm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_navi_notice, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		initView();
		initTitle();
		initClickEvent();
	}

	private void initView() {
		// Read only for logging, and defaults to MY_SET_MAIN when the extra is absent.
		int fragmentPage = getActivity().getIntent().getIntExtra("fragmentPage",
				MySetActivity.MySetFragmentPage.MY_SET_MAIN);

		// Without this extra the value is false, and back then switches to the main page instead
		// of finishing.
		closeWhenReturn = getActivity().getIntent().getBooleanExtra("closeWhenReturn", false);
		Log.i(tag, String.format("initView loginUid=%s, fragmentPage=%s, closeWhenReturn=%s", loginUid, fragmentPage, closeWhenReturn));

		fMySetNaviNoticeSbWayPoint = (ToggleButton) getView().findViewById(R.id.f_myset_navinotice_sb_way_point);
		fMySetNaviNoticeSbOutWay = (ToggleButton) getView().findViewById(R.id.f_myset_navinotice_sb_out_way);
		fMySetNaviNoticeSbKm = (ToggleButton) getView().findViewById(R.id.f_myset_navinotice_sb_km);
	}

	private void initTitle() {
		setTitle("导航语音提醒");
		setLeftImageViewVisible(View.VISIBLE);
		setLeftText("");
		setRightImageViewVisible(View.GONE);
		setRightText("");
	}

	private void initClickEvent() {
		final MySetHelper msHelper =  MySetHelper.getInstance(getActivity());
		// Applied before the listener is attached, so loading the stored value does not write it
		// back; the same order is used for the other two toggles.
		fMySetNaviNoticeSbWayPoint.setChecked(msHelper.getSingle("NAVI_NOTICE_WAY_POINT", true));
		fMySetNaviNoticeSbWayPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isCheckered) {
				Log.i(tag, isCheckered ? "选中了" : "取消了选中");
				msHelper.saveSingle("NAVI_NOTICE_WAY_POINT", isCheckered);
			}
		});

		fMySetNaviNoticeSbOutWay.setChecked(msHelper.getSingle("NAVI_NOTICE_OUT_WAY", true));
		fMySetNaviNoticeSbOutWay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isCheckered) {
				Log.i(tag, isCheckered ? "选中了" : "取消了选中");
				msHelper.saveSingle("NAVI_NOTICE_OUT_WAY", isCheckered);
			}
		});

		fMySetNaviNoticeSbKm.setChecked(msHelper.getSingle("NAVI_NOTICE_KM", true));
		fMySetNaviNoticeSbKm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isCheckered) {
				Log.i(tag, isCheckered ? "选中了" : "取消了选中");
				msHelper.saveSingle("NAVI_NOTICE_KM", isCheckered);
			}
		});
	}

	@Override
	protected void onLeftClick() {
		// With closeWhenReturn set, back closes the whole activity; otherwise viewPager, set
		// through setViewPager, must be present.
		if (closeWhenReturn) {
			UiSwitchUtil.finish(getActivity());
		} else {
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
		}
	}

	@Override
	public void onClick(View v) {
		// No view here registers this fragment as its click listener; clicks are only passed to
		// the base class.
		super.onClick(v);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

}

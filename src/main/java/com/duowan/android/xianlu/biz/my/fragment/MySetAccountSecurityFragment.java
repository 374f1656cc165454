/*
 * Account-and-security page inside the settings ViewPager. Each row, and the back button, moves
 * the shared pager to another settings page without a scroll animation. The pager must be given
 * through setViewPager before any click, because every handler calls it directly.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;

/** 
 * <p>Title: MySetAccountSecurityFragment.java</p>
 * <p>Description: 账号与安全：进入绑定手机、绑定账号</p>
 */
public class MySetAccountSecurityFragment extends BaseFragment {
	/**
	 * Set only through setViewPager; null until then.
	 */
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_account_security, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		setTitle("账号与安全");
		setLeftImageViewVisible(View.VISIBLE);
		getView().findViewById(R.id.f_myset_accsec_ll_phone).setOnClickListener(this);
		getView().findViewById(R.id.f_myset_accsec_ll_account).setOnClickListener(this);
	}

	@Override
	public void noDoubleClick(View v) {
		switch (v.getId()) {
			case R.id.f_myset_accsec_ll_phone:
				// The false argument jumps straight to the page instead of scrolling through the
				// pages in between.
				viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_BIND_PHONE, false);
				break;
			case R.id.f_myset_accsec_ll_account:
				viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_BIND_ACCOUNT, false);
				break;
			default:
				super.noDoubleClick(v);
				break;
		}
	}

	@Override
	protected void onLeftClick() {
		// Back returns to the main settings page rather than leaving the activity.
		viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

}

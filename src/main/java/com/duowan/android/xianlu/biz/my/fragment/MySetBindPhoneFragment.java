/*
 * Bind-phone settings page, shown as one page of the settings ViewPager. Once the activity exists
 * it inflates its layout and sets the title and the back arrow. The submit button only shows an
 * in-development toast and sends nothing anywhere. Back moves the pager to the account-security
 * page, so the owner must hand over the pager with setViewPager before the user can tap back.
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
import com.duowan.android.xianlu.util.ToastUtil;

/** 
 * <p>Title: MySetBindPhoneFragment.java</p>
 * <p>Description: 绑定手机（服务端没有绑定接口，提交时提示开发中）</p>
 */
public class MySetBindPhoneFragment extends BaseFragment {
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_bind_phone, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		setTitle("绑定手机");
		setLeftImageViewVisible(View.VISIBLE);
		getView().findViewById(R.id.f_myset_bindphone_btn_submit).setOnClickListener(this);
	}

	@Override
	public void noDoubleClick(View v) {
		// Only the submit id is handled here; any other view id falls through to BaseFragment's
		// handling.
		if (v.getId() == R.id.f_myset_bindphone_btn_submit) {
			ToastUtil.show(getActivity(), "绑定手机功能正在开发中，敬请期待...");
		} else {
			super.noDoubleClick(v);
		}
	}

	@Override
	protected void onLeftClick() {
		// The page switches without animation (false). viewPager stays null until setViewPager is
		// called, so a back tap before that would throw.
		viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_ACCOUNT_SECURITY, false);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

}

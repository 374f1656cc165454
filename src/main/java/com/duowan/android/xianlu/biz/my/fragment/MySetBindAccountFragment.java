/*
 * Bind-account page inside the settings ViewPager. When its activity is created, it reads
 * MySetBean from MySetHelper once and labels three text views as bound or not bound. The labels
 * are not refreshed while the fragment stays alive, and back moves the pager to the
 * account-and-security page.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.model.MySetBean;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;

/** 
 * <p>Title: MySetBindAccountFragment.java</p>
 * <p>Description: 绑定账号：显示 QQ、微信、新浪微博的绑定状态</p>
 */
public class MySetBindAccountFragment extends BaseFragment {
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_bind_account, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBase();
		setTitle("绑定账号");
		setLeftImageViewVisible(View.VISIBLE);
		// The bean must not be null here, because its flags are read directly.
		MySetBean mySetBean = MySetHelper.getInstance(getActivity()).getMySetBean();
		showState(R.id.f_myset_bindacc_tv_qq, mySetBean.isBindAccountQQ());
		showState(R.id.f_myset_bindacc_tv_wechat, mySetBean.isBindAccountWechat());
		showState(R.id.f_myset_bindacc_tv_weibo, mySetBean.isBindAccountWeibo());
	}

	/**
	 * Called from onActivityCreated, which runs after onCreateView, so getView returns the
	 * inflated layout that holds these ids.
	 */
	private void showState(int textViewId, boolean bind) {
		((TextView) getView().findViewById(textViewId)).setText(bind ? "已绑定" : "未绑定");
	}

	@Override
	protected void onLeftClick() {
		// Back goes one level up to account and security, not to the main settings page.
		viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_ACCOUNT_SECURITY, false);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

}

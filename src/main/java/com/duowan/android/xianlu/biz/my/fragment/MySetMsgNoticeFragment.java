/*
 * Message-notice settings page in the settings ViewPager, with three toggles, one for each way
 * event: followed, downloaded and favourited. onActivityCreated runs initView, initTitle and
 * initClickEvent in that order. The order matters because the toggles must be found before bind
 * reads each saved value through MySetHelper and starts saving every change under the same key.
 * The intent extra closeWhenReturn decides whether back closes the whole activity or returns to
 * the main settings page.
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
 * <p>Title: MySetMsgNoticeFragment.java</p>
 * <p>Description: 消息提醒设置（线路被跟走、下载、收藏）</p>
 */
public class MySetMsgNoticeFragment extends BaseFragment {
	private static final String tag = MySetMsgNoticeFragment.class.getName();
	private ViewPager viewPager;

	/**
	 * Read from the host activity's intent, defaulting to false; true makes back finish the
	 * activity instead of paging.
	 */
	private boolean closeWhenReturn;
	private ToggleButton fMySetMsgNoticeSbWayFollow, fMySetMsgNoticeSbWayDownload,
			fMySetMsgNoticeSbWayFavorite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_set_msg_notice, container, false);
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
		closeWhenReturn = getActivity().getIntent().getBooleanExtra("closeWhenReturn", false);
		fMySetMsgNoticeSbWayFollow = (ToggleButton) getView().findViewById(R.id.f_myset_msgnotice_sb_way_follow);
		fMySetMsgNoticeSbWayDownload = (ToggleButton) getView().findViewById(R.id.f_myset_msgnotice_sb_way_download);
		fMySetMsgNoticeSbWayFavorite = (ToggleButton) getView().findViewById(R.id.f_myset_msgnotice_sb_way_favorite);
	}

	private void initTitle() {
		setTitle("消息提醒");
		setLeftImageViewVisible(View.VISIBLE);
	}

	private void initClickEvent() {
		// One helper instance is shared by all three bindings, and each toggle has its own key, so
		// the three settings are stored apart.
		final MySetHelper msHelper = MySetHelper.getInstance(getActivity());
		bind(msHelper, fMySetMsgNoticeSbWayFollow, "MSG_NOTICE_WAY_FOLLOW");
		bind(msHelper, fMySetMsgNoticeSbWayDownload, "MSG_NOTICE_WAY_DOWNLOAD");
		bind(msHelper, fMySetMsgNoticeSbWayFavorite, "MSG_NOTICE_WAY_FAVORITE");
	}

	/**
	 * 先按保存的值设置开关（默认开），再监听变化并保存
	 */
	private void bind(final MySetHelper msHelper, ToggleButton toggle, final String key) {
		// The saved value is set before the listener is attached, so restoring it neither logs nor
		// writes it back. A key that was never saved reads as true, so all notices start switched
		// on.
		toggle.setChecked(msHelper.getSingle(key, true));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheckered) {
				Log.i(tag, key + (isCheckered ? " 选中了" : " 取消了选中"));
				// Every change is saved at once, under the same key that was read above.
				msHelper.saveSingle(key, isCheckered);
			}
		});
	}

	@Override
	protected void onLeftClick() {
		// With closeWhenReturn the back arrow closes the activity itself rather than moving to
		// another settings page.
		if (closeWhenReturn) {
			UiSwitchUtil.finish(getActivity());
		} else {
			// The page switches without animation; setViewPager must have been called beforehand
			// or this throws on a null pager.
			viewPager.setCurrentItem(MySetActivity.MySetFragmentPage.MY_SET_MAIN, false);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

}

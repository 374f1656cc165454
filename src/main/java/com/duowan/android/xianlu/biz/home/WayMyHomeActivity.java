/*
 * Builds the "me" home screen on top of the bottom-bar base activity. onCreate sets the layout and
 * title, shows a message icon on the right, reads the saved user name and wires clicks. Tapping
 * that icon only shows a toast saying messaging is still being developed.
 */
package com.duowan.android.xianlu.biz.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseWithBottomBarActivity;
import com.duowan.android.xianlu.util.ToastUtil;

public class WayMyHomeActivity extends BaseWithBottomBarActivity {
	private String tag = WayMyHomeActivity.class.getSimpleName();
	private SharedPreferences sharedPreferences;

	Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_my_home);
		// initView must run before any right-icon tap, because onRightClick passes ctx, which
		// initView assigns.
		initBase();
		initTitle();
		initView();
		initOnclickEvent();
		Log.i(tag, "end");
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		setTitle("我");

		rightImageView.setImageResource(R.drawable.ico_message);
		rightImageView.setVisibility(View.VISIBLE);
	}

	private void initView() {
		ctx = this;

		// Reads "userName" from the private "SHARED_FIELD" preferences, getting "" when none is
		// stored; the value is only logged.
		sharedPreferences = getSharedPreferences("SHARED_FIELD", Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("userName", "");
		Log.i(tag, "username=" + username);

	}

	private void initOnclickEvent() {

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; this override only logs the view id.
		super.onClick(v);
		Log.w(tag, "onClick v.getId()=" + v.getId());
	}

	@Override
	protected void onRightClick() {
		ToastUtil.show(ctx, "消息功能正在开发中，敬请期待...");
	}
}

/*
 * Third welcome page. onCreateView inflates fragment_welcome_3 without attaching it.
 * onActivityCreated then runs initBase and initView in that order. initView finds the image view
 * through the activity and fills it with the welcome_3 drawable, decoded synchronously in
 * ARGB_8888 without memory caching.
 */
package com.duowan.android.xianlu.biz.welcome.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.img.LoadLocalImageUtil;

public class Welcome3Fragment extends WelcomeFragment {
	private static final String tag = Welcome3Fragment.class.getName();

	private ImageView fWelcome3Iv, fWelcome3Iv0, fWelcome3Iv1, fWelcome3Iv2, fWelcome3Iv3, fWelcome3Iv4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome_3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(tag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// 初始化基本变量
		initBase();
		// 初始化View
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		fWelcome3Iv = (ImageView) getActivity().findViewById(R.id.f_welcome_3_iv);
		// The options keep the decoded bitmap out of the memory cache, so each time this view is
		// set up the drawable is decoded again.
		Bitmap bitmap = LoadLocalImageUtil.getInstance().loadImageSync(R.drawable.welcome_3, getDisplayImageOptions());
		fWelcome3Iv.setImageBitmap(bitmap);
	}

	/**
	 * 初始化动画View
	 */
	private void initAnimationView() {
	}

}

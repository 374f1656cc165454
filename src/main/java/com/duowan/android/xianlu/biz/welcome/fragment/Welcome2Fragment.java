/*
 * Second welcome page, following the same flow as the other pages and differing only in layout,
 * view id and drawable. onCreateView inflates the layout. After the activity is created, the base
 * setup runs, and the welcome_2 image is decoded on the calling thread and placed in the page's
 * image view.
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

public class Welcome2Fragment extends WelcomeFragment {
	private static final String tag = Welcome2Fragment.class.getName();

	private ImageView fWelcome2Iv, fWelcome2Iv0, fWelcome2Iv1, fWelcome2Iv2, fWelcome2Iv3, fWelcome2Iv4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome_2, container, false);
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
		fWelcome2Iv = (ImageView) getActivity().findViewById(R.id.f_welcome_2_iv);
		// loadImageSync returns only after decoding, so this lifecycle callback waits for it. The
		// options object is rebuilt by the base class on each call.
		Bitmap bitmap = LoadLocalImageUtil.getInstance().loadImageSync(R.drawable.welcome_2, getDisplayImageOptions());
		fWelcome2Iv.setImageBitmap(bitmap);
	}

	/**
	 * 初始化动画View
	 */
	private void initAnimationView() {
	}

}

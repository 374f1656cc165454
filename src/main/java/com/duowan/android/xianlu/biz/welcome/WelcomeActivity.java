/*
 * Splash screen that either goes straight to the main screen or shows a three-page introduction.
 * onCreate records the first-launch flag and wires the views. It shows the guide at once when the
 * intent asks for it; otherwise it waits half a second on a background thread and lets the handler
 * decide. The handler shows the guide only on a first launch outside the "xiaomi" channel, and it
 * starts a server sync of user-way relations on any first launch. The page listener updates the
 * dots and text, and the enter button on the last page leads to the main screen.
 */
package com.duowan.android.xianlu.biz.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.welcome.fragment.Welcome1Fragment;
import com.duowan.android.xianlu.biz.welcome.fragment.Welcome2Fragment;
import com.duowan.android.xianlu.biz.welcome.fragment.Welcome3Fragment;
import com.duowan.android.xianlu.broadcast.worker.UserWayRelSyncWorker;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.constant.Constants;
import com.duowan.android.xianlu.util.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {
	private static final String tag = WelcomeActivity.class.getName();

	private Context mContext;
	private boolean isFirstGuide = true;
	private boolean showIntroduce = false;
	/**
	 * Runs on the main thread after the delay. showIntroduce is always false here, because the
	 * delay path is taken only when it is false, so the choice rests on isFirstGuide and the
	 * channel. The sync still runs for a first launch on the channel that skips the guide.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(tag, "checkFirstGuid isFirstGuide=" + isFirstGuide);
			if (!isFirstGuide && !showIntroduce) {
				toMain();
			} else {
				if("xiaomi".equals(Constants.CHANNEL_NAME)){
					toMain();
				}else{
					aWelcomeLlStartUp.setVisibility(View.GONE);
					aWelcomeLlFirstGuide.setVisibility(View.VISIBLE);
					mViewPager.setCurrentItem(PAGE_ID.WELCOME_0);
				}
			}
			if(isFirstGuide){
				syncUserWayRelFromServer();
			}
		}
	};

	/**
	 * ==================================首先检测用户是不是第一次使用app====================================
	 */
	/** 判断用户是否第一次使用App */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		initFirstGuid();
		// 初始化控件和事件
		initView();
		initEvent();

		// showIntroduce is set inside initView, so this check depends on initView having run
		// first.
		if (showIntroduce) {
			aWelcomeLlStartUp.setVisibility(View.GONE);
			aWelcomeLlFirstGuide.setVisibility(View.VISIBLE);

			mViewPager.setCurrentItem(PAGE_ID.WELCOME_0);
		} else {
			// Gives a half-second splash before the handler decides. An interrupted sleep is only
			// logged, and the message is still sent.
			new Thread() {
				@Override
				public void run() {
					try {
						TimeUnit.MILLISECONDS.sleep(500);
					} catch (InterruptedException e) {
						Log.e(tag, e.getMessage(), e);
					}
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * "false" is written during the first launch itself, so only the very first run sees
	 * isFirstGuide as true. Any stored value other than "false", including none, counts as a first
	 * launch.
	 */
	private void initFirstGuid(){
		String firstGuide = SharedPreferencesUtil.getString("firstGuide");
		if("false".equals(firstGuide)){
			isFirstGuide = false;
		}else{
			SharedPreferencesUtil.putString("firstGuide", "false");
		}
		Log.d(tag, "checkFirstGuid firstGuide=" + firstGuide + ", isFirstGuide=" + isFirstGuide);
	}
	/**
	 * ==================================UI====================================
	 */

	// 引导页面
	private List<Fragment> fragmentList;
	private ViewPager mViewPager;
	private RelativeLayout aWelcomeLlStartUp;
	private RelativeLayout aWelcomeLlFirstGuide;
	private LinearLayout aWelcomeLlCircle;
	private View aWelcomeVCircle1;
	private View aWelcomeVCircle2;
	private View aWelcomeVCircle3;
	private TextView aWelcomeTvTextDesc;
	private LinearLayout aWelcomeLlButton;
	private Button aWelcomeBtnEnter;

	private void initView() {
		mContext = this;
		Intent intent = getIntent();
		// Defaults to false when the caller sets no extra.
		this.showIntroduce = intent.getBooleanExtra("showIntroduce", false);
		Log.d(tag, String.format("initView showIntroduce=%s", showIntroduce));
		aWelcomeLlStartUp = (RelativeLayout) findViewById(R.id.a_welcome_ll_start_up);
		aWelcomeLlFirstGuide = (RelativeLayout) findViewById(R.id.a_welcome_ll_first_guide);
		aWelcomeLlCircle = (LinearLayout) findViewById(R.id.a_welcome_ll_circle);
		aWelcomeVCircle1 = findViewById(R.id.a_welcome_v_circle1);
		aWelcomeVCircle2 = findViewById(R.id.a_welcome_v_circle2);
		aWelcomeVCircle3 = findViewById(R.id.a_welcome_v_circle3);
		aWelcomeTvTextDesc = (TextView) findViewById(R.id.a_welcome_tv_text_desc);
		aWelcomeLlButton = (LinearLayout) findViewById(R.id.a_welcome_ll_button);
		aWelcomeBtnEnter = (Button) findViewById(R.id.a_welcome_btn_enter);

		mViewPager = (ViewPager) findViewById(R.id.a_welcome_ViewPager);
		fragmentList = new ArrayList<Fragment>();
		Welcome1Fragment fg1 = new Welcome1Fragment();
		fragmentList.add(fg1);
		Welcome2Fragment fg2 = new Welcome2Fragment();
		fragmentList.add(fg2);
		Welcome3Fragment fg3 = new Welcome3Fragment();
		fragmentList.add(fg3);

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(onPageChangeListener);

		// With only three pages, this keeps every page alive once created.
		mViewPager.setOffscreenPageLimit(3);

		// Swaps the pager's scroller before any page change, so even the first scroll uses the
		// fixed speed.
		setViewPagerDuration();

		// Starts with the splash visible and the guide hidden; the handler or the showIntroduce
		// branch switches them later.
		aWelcomeLlStartUp.setVisibility(View.VISIBLE);
		aWelcomeLlFirstGuide.setVisibility(View.GONE);
	}

	/** 初始化事件 */
	private void initEvent() {
		aWelcomeBtnEnter.setOnClickListener(this);
	}

	/**
	 * ==================================ViewPager====================================
	 */

	private void setViewPagerDuration() {
				try {
					// Replaces ViewPager's private mScroller by reflection. If the field is
					// missing or cannot be set, the error is logged and the default scroller
					// stays.
					Field mField = ViewPager.class.getDeclaredField("mScroller");
					mField.setAccessible(true);
					FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
					mField.set(mViewPager, mScroller);
					// Both startScroll forms below use mDuration and ignore any requested
					// duration, so after this call every page scroll takes 100 ms. The default of
					// 1500 applies only until this call.
					mScroller.setmDuration(100);
				} catch (NoSuchFieldException e) {
					Log.e(tag, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					Log.e(tag, e.getMessage(), e);
				} catch (IllegalArgumentException e) {
					Log.e(tag, e.getMessage(), e);
				}
	}

	private class FixedSpeedScroller extends Scroller {
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public int getmDuration() {
			return mDuration;
		}

		public void setmDuration(int mDuration) {
			this.mDuration = mDuration;
		}
	}

	/** 适配器 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// With a null or empty list the adapter reports 0 pages; otherwise each position maps
			// directly to the fragment added at that index.
			if (fragmentList != null && fragmentList.size() > 0) {
				Fragment fragment = fragmentList.get(position);
				return fragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			if (fragmentList != null && fragmentList.size() > 0) {
				return fragmentList.size();
			}
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		/**
		 * Left empty, so a page that moves off screen is not detached and its fragment stays in
		 * the FragmentManager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	/** 页面状态监听 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pages 0 and 1 light their own dot and keep the enter button hidden. Any other
			// position, here the third page, hides the dots and shows the button.
			if (position == PAGE_ID.WELCOME_0) {
				aWelcomeLlCircle.setVisibility(View.VISIBLE);
				aWelcomeLlButton.setVisibility(View.GONE);
				aWelcomeVCircle1.setBackground(getResources().getDrawable(R.drawable.circle_welcom_on));
				aWelcomeVCircle2.setBackground(getResources().getDrawable(R.drawable.circle_welcom_off));
				aWelcomeVCircle3.setBackground(getResources().getDrawable(R.drawable.circle_welcom_off));
				aWelcomeTvTextDesc.setText(getResources().getString(R.string.welcome_str0));
			} else if (position == PAGE_ID.WELCOME_1) {
				aWelcomeLlCircle.setVisibility(View.VISIBLE);
				aWelcomeLlButton.setVisibility(View.GONE);
				aWelcomeVCircle1.setBackground(getResources().getDrawable(R.drawable.circle_welcom_off));
				aWelcomeVCircle2.setBackground(getResources().getDrawable(R.drawable.circle_welcom_on));
				aWelcomeVCircle3.setBackground(getResources().getDrawable(R.drawable.circle_welcom_off));
				aWelcomeTvTextDesc.setText(getResources().getString(R.string.welcome_str1));
			} else {
				aWelcomeLlCircle.setVisibility(View.GONE);
				aWelcomeLlButton.setVisibility(View.VISIBLE);
				aWelcomeTvTextDesc.setText(getResources().getString(R.string.welcome_str2));
			}
		}
	};

	/**
	 * Indices follow the order in which initView adds the three fragments.
	 */
	public static class PAGE_ID {
		public static int WELCOME_0 = 0;
		public static int WELCOME_1 = 1;
		public static int WELCOME_2 = 2;
	}

	/**
	 * ==================================事件响应====================================
	 */
	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle the click first; only the enter button is acted on here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.a_welcome_btn_enter:
			toMain();
			break;

		default:
			break;
		}
	}

	private void toMain() {
		UiSwitchUtil.toMainActivity(this);
		UiSwitchUtil.finish(this);
	}

	private void syncUserWayRelFromServer() {
		// Marks the first sync as not yet successful before starting it. The worker runs on its
		// own thread and uses the activity held in mContext.
		SharedPreferencesUtil.putString("firstSyncUserWayRelSuccess", "false");
		new Thread(){
			@Override
			public void run() {
				new UserWayRelSyncWorker(mContext).doSync();
			}
		}.start();
	}

	/**
	 * ==================================PROTECTED====================================
	 */
	@Override
	protected void onStop() {
		Log.d(tag, "onStop");
		super.onStop();
	}


}

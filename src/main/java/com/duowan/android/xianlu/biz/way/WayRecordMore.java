/*
 * Shows the "more" settings for route recording: the title of the route being navigated, a
 * navigation on/off switch and a GPS accuracy seek bar. It also has panels that open route
 * selection, navigation voice settings, or route planning to the start or end point. onCreate
 * reads the route title from the intent, binds the views, attaches the click and seek listeners,
 * and then restores the saved accuracy level. The accuracy level is read from and written to the
 * same preference key pair, with 1 as the default.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.WaySelectActivity;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.util.log.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加线路 更多
 * 
 */
public class WayRecordMore extends BaseActivity {
	private static final String tag = WayRecordMore.class.getName();
	/**
	 * Static reference to the most recently created instance. It is used as the context for
	 * preferences and for starting other screens.
	 */
	protected static Activity mContext = null;

	private LinearLayout loadWayPanel; // 调用线路
	private LinearLayout navVoiceSettingPanel; // 导航语言设置
	private LinearLayout goNavStartPanel; // 导航点从起点出发
	private LinearLayout goNavEndPanel; // 导航点去终点
	private TextView navingLineText; // 正在导航线路名称
	private SeekBar precisionSeekbar; // 精度 seekbar
	private String NavingLineTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_record_more);
		super.initBase();
		super.setLeftImageViewVisible(View.VISIBLE);
		super.setTitle("更多");

		mContext = this;
		
		// Read before initView, which shortens the title and displays it.
		NavingLineTitle = getIntent().getStringExtra("NAVING_LINE_TITLE");

		initView();
		initOnclickEvent();

		int precision = SharedPreferencesUtils.readInt(mContext,
						WayConstants.DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
						WayConstants.DATA_KEY.NAVI_GPS_ACCURACY_SET.toString(), 1);
		// The seek listener is already attached at this point, so setProgress may fire
		// onProgressChanged, which stores the same value again.
		initPrecisionSeekbar(precisionSeekbar, precision);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		loadWayPanel = (LinearLayout) findViewById(R.id.load_way_panel);
		navVoiceSettingPanel = (LinearLayout) findViewById(R.id.nav_voice_setting_panel);
		goNavStartPanel = (LinearLayout) findViewById(R.id.go_nav_start_panel);
		goNavEndPanel = (LinearLayout) findViewById(R.id.go_nav_end_panel);
		precisionSeekbar = (SeekBar) findViewById(R.id.precision_seekbar);

		navingLineText = (TextView) findViewById(R.id.naving_line_title);
		if (StringUtils.isNotEmpty(NavingLineTitle)) {
			// Titles longer than 8 characters are cut to their first 8 plus "...", so a
			// 10-character title loses its last two. A null or empty title leaves the view's
			// layout text unchanged.
			if (NavingLineTitle.length() > 8) {
				NavingLineTitle = NavingLineTitle.substring(0, 8) + "...";
			}
			navingLineText.setText(NavingLineTitle);
		}
		
		UiUtils.setSwitch(this, WayConstants.DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
				WayConstants.DATA_KEY.NAVI_OPEN_SET.toString(), R.id.nav_setting_btn, true);
	}

	private void initOnclickEvent() {
		loadWayPanel.setOnClickListener(this);
		navVoiceSettingPanel.setOnClickListener(this);
		goNavStartPanel.setOnClickListener(this);
		goNavEndPanel.setOnClickListener(this);
		precisionSeekbar.setOnSeekBarChangeListener(mSeekChange);
	}

	private SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(tag, "PGR:" + progress);
			// Every change, from the user or from code, swaps the thumb image and saves the new
			// level at once.
			ResetPrecisionSeekbar(seekBar, progress);
			SharedPreferencesUtils.writeInt(mContext, WayConstants.DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
					WayConstants.DATA_KEY.NAVI_GPS_ACCURACY_SET.toString(), progress);
		}
	};

	private void initPrecisionSeekbar(SeekBar seekbar, int precision) {
		seekbar.setProgress(precision);
		ResetPrecisionSeekbar(seekbar, precision);
	}

	/**
	 * Picks the thumb drawable for levels 0, 1 and 2 and centres it on the old thumb's bounds so
	 * the thumb does not jump. For example, old bounds 10..50 and a 30 px wide image give left (10
	 * + 50 - 30) / 2 = 15, so the new span 15..45 keeps the centre at 30.
	 */
	private void ResetPrecisionSeekbar(SeekBar seekbar, int precision) {
		Drawable thumb = null;
		Rect bounds = seekbar.getThumb().getBounds();
		switch (precision) {
		case 0:
			thumb = seekbar.getResources().getDrawable(R.drawable.seekbar_precision_low);
			break;
		case 1:
			thumb = seekbar.getResources().getDrawable(R.drawable.seekbar_precision_middle);
			break;
		case 2:
			thumb = seekbar.getResources().getDrawable(R.drawable.seekbar_precision_high);
			break;
		}

		int w = thumb.getIntrinsicWidth();
		int h = thumb.getIntrinsicHeight();

		int left = (bounds.left + bounds.right - w) / 2;
		int top = (bounds.top + bounds.bottom - h) / 2;
		Rect newBounds = new Rect(left, top, left + w, top + h);

		thumb.setBounds(newBounds);
		seekbar.setThumb(thumb);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; this switch then routes the panels on this
		// screen.
		super.onClick(v);

		Intent intent = null;
		switch (v.getId()) {
		case R.id.load_way_panel: // 调用线路
			intent = new Intent(mContext, WaySelectActivity.class);
			startActivity(intent);
			mContext.overridePendingTransition(R.anim.push_no, R.anim.push_no);// 跳转不使用切换动画
			break;
		case R.id.nav_voice_setting_panel: // 导航语音设置
			UiSwitchUtil.toMySet(this, MySetActivity.MySetFragmentPage.MY_SET_NAVI_NOTICE, true);
			break;
		case R.id.go_nav_start_panel: // 导航点去起点
			WayRecordShow.callBaiduMapRoutePlan(mContext);
			break;
		case R.id.go_nav_end_panel: // 导航点去终点
			WayRecordShow.callBaiduMapRoutePlanToEnd(mContext);
			break;
		}
	}
}

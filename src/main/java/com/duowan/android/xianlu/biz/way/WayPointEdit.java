/*
 * A screen for creating or editing one waypoint of a route. The user picks tags, records a voice
 * note or types a text comment, and draws direction arrows on the cover photo. The edit state
 * lives in static WayPointConstants fields: onCreate seeds them from a waypoint handed over
 * through WayEditAndShowConstants, or from the current location for a new point, and the panels
 * read and write them. Three tab buttons switch between the tag, audio and direction panels, and
 * clearBtnStats resets all three before one is shown. Saving runs saveWayPointEdit on a worker
 * thread, which posts WpeMsgType messages to WayPointEditHandler so dialogs, toasts and navigation
 * happen on the main thread.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.ImgTest;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.Tag;
import com.duowan.android.xianlu.biz.way.model.Tag.TagFactory;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.processer.MP3RECAsyncTask;
import com.duowan.android.xianlu.biz.way.utils.AudioPlayer;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.ui.widget.button.DrawableCenterTextView;
import com.duowan.android.xianlu.util.AudioAuthorRequest;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

/**
 * Implements OnClickListener for the save button only and OnTouchListener for arrow drawing on the
 * face image; the touch listener is attached only while the direction panel is active.
 */
public class WayPointEdit extends BaseActivity implements OnClickListener, OnTouchListener {

	private static final String TAG = WayPointEdit.class.getSimpleName();
	Activity activity;

	/**
	 * Stored route loaded by uuid when an existing waypoint of a saved route is edited; it stays
	 * null otherwise, and saving then looks the waypoint up in WayConstants' current recording
	 * list instead.
	 */
	private WayManager wayEdit = null;

	private WayPointEditHandler wpeHandler;
	private LoadingDialog loadingDialog;

	/**
	 * Stopwatch base: logUsedTime logs the time elapsed since this value and returns a fresh
	 * timestamp, and saveWayPointEdit logs its cost against the last value stored here.
	 */
	long time = System.currentTimeMillis();

	GeoCoder geoCoder;

	// 是否录制新的 路点信息； 新录制的和编辑原有的
	private boolean isRecordingWayPoint = true;
	/**
	 * Set when AudioAuthorRequest reports false; from then on the record button only shows a toast
	 * instead of recording.
	 */
	private boolean isAudioMicDisabled = false;

	// 原有路点
	private WayPointManager wayPointEdit;
	/**
	 * 直接 View _ start
	 */
	private View guide;
	/**
	 * Shows alteredBitmap in the direction panel and receives the touches that draw arrows.
	 */
	private ImageView face;

	private String imgUrl;

	private Bitmap bitmap;
	/**
	 * Mutable bitmap of the same size as the scaled photo; canvas draws into it, and
	 * saveDirectBitmap writes it to disk.
	 */
	private Bitmap alteredBitmap;
	private Canvas canvas;
	private Paint paint;
	private Matrix matrix;

	private ViewFlipper viewFlipper = null;
	/**
	 * Horizontal swipe threshold for flipping tag pages, compared against touch x coordinates; a
	 * movement of 10 or less counts as a tap.
	 */
	private int moveDistance = 10;
	/**
	 * Shared by the viewTags touch listener and every TagOnTouchListener, so a swipe that starts
	 * on a tag is measured from that tag's ACTION_DOWN.
	 */
	private float startX;

	View setDirectionButton, audioButton, tagsButton;
	View saveButton;
	View cancleButton;
	View directButtonLine, audioButtonLine, tagsButtonLine;
	TextView tagsText, audioText, directText;
	ImageView tagsImg, audioImg, directImg;
	ViewGroup viewTags, viewAudio, viewDirect;
	Button resetDirectionButton;
	Button returnButton;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows a newly chosen cover scaled to the screen width and makes it the direction image as
	 * well; the drawing bitmap built by setImg is not rebuilt here.
	 */
	private void refreshFrontImg(String path) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		WayPointConstants.FRONT_IMG_DIRECT = path;

		TableLayout tableLayout = (TableLayout)this.findViewById(R.id.tableLayout);
		BitmapProcessor bitmapProcessor = getBitmapProcessor(width);

		// face is assigned in onDirectViewCreate, so this check covers a call made before that
		// point.
		if(face != null) {
			ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(path), face, AppApplication.getDisplayImageOptionsBuilder(bitmapProcessor).build());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		time = logUsedTime(time, "start onCreate");
		setContentView(R.layout.waypoint_edit_main);

		Bundle extras = getIntent().getExtras();

		// Takes the waypoint handed over through the static field and clears the field, so a later
		// launch with nothing handed over starts as a new waypoint; clear() then resets the shared
		// edit state before it is seeded below.
		wayPointEdit = WayEditAndShowConstants.WAYPOINT_EDIT;
		WayEditAndShowConstants.WAYPOINT_EDIT = null; // 在这里清空！
		WayPointConstants.clear();

		// Both values are needed to edit a stored route. When a waypoint is given but no route
		// uuid, wayEdit stays null and isRecordingWayPoint keeps its true default, so
		// onAudioViewCreate generates a fresh audio file name.
		if (wayPointEdit != null && WayEditAndShowConstants.WAY_EDIT_UUID != null) {
			this.isRecordingWayPoint = false;
			this.wayEdit = WayApi.queryLocalWayInfoByUuid(WayEditAndShowConstants.WAY_EDIT_UUID);
			this.recordFileName = wayPointEdit.getAudio();
		}

		/** 已有路线、但新增加的路点 */
		if (wayPointEdit == null) {
			isRecordingWayPoint = true;

			LocInfoManager currenLocInfo = WayConstants.getCurrenLocInfo();
			if (currenLocInfo != null) {
				WayPointConstants.LATITUDE = currenLocInfo.getLatitude();
				WayPointConstants.LONGITUDE = currenLocInfo.getLongitude();
			}
			// The recorded distance is truncated to an int; saveWayPointEdit writes it only when
			// it is above zero.
			WayPointConstants.DISTANCE = (int) WayConstants.getRecordDistance();

			Object path = extras != null ? extras.get("path") : null;
			// The "path" extra wins over the fallback image, and concatenating with "" turns
			// either object into a String.
			WayPointConstants.FRONT_IMG = "" + (path != null ? path : ImgTest.getImgLoadFile());
		} else {
			WayPointConstants.LATITUDE = wayPointEdit.getLatitude();
			WayPointConstants.LONGITUDE = wayPointEdit.getLongitude();

			// With no stored images, FRONT_IMG keeps whatever clear() left in it.
			if (wayPointEdit.getImgs() != null && !wayPointEdit.getImgs().isEmpty()) {
				WayPointConstants.FRONT_IMG = wayPointEdit.getImgs().get(0);
			}
			WayPointConstants.setWayPoint(this.wayPointEdit);
		}
		// The direction panel loads its image from FRONT_IMG_DIRECT, and saveDirectBitmap later
		// replaces it with the path of the drawn image.
		WayPointConstants.FRONT_IMG_DIRECT = WayPointConstants.FRONT_IMG;

		// The tags panel starts visible and the other two start hidden, matching the tag tab as
		// the first selection.
		viewTags = (ViewGroup)findViewById(R.id.v_waypoint_edit_tags);
		viewTags.setVisibility(View.VISIBLE);

		viewAudio = (ViewGroup)findViewById(R.id.v_waypoint_edit_audio_comments);
		viewAudio.setVisibility(View.GONE);

		viewDirect = (ViewGroup)findViewById(R.id.v_waypoint_edit_direct);
		viewDirect.setVisibility(View.GONE);
		fullCommentsText = (TextView)findViewById(R.id.fullCommentsText);

		// Order matters: onAudioViewCreate creates commentsBox and volume, onDirectViewCreate
		// creates face, and initTagViews and the tab handlers use all three.
		initTagsFlipper();

		time = logUsedTime(time, "end onCreate tag");
		onAudioViewCreate(savedInstanceState);
		time = logUsedTime(time, "end onAudioViewCreate");

		onDirectViewCreate(savedInstanceState);
		time = logUsedTime(time, "end onDirectViewCreate");

		onInitButton();
		time = logUsedTime(time, "end onInitButton");

		initTagViews();
		time = logUsedTime(time, "end initTagViews");

		// COMMENTS holds the stored text when setWayPoint ran above for an edited waypoint.
		commentsBox.setText(WayPointConstants.COMMENTS);

		// Created on the main thread, so messages sent from the save thread are handled there.
		wpeHandler = new WayPointEditHandler();
	}

	/**
	 * Logs "noname" when afterName is null, and returns the current time so callers can chain
	 * measurements.
	 */
	private long logUsedTime(long time, String afterName) {
		String tag = afterName == null ? "noname" : afterName;
		Log.i(TAG, "used time " + tag + "=" + (System.currentTimeMillis() - time));
		return System.currentTimeMillis();
	}

	/**
	 * Two dots are set up, and tryMove indexes dots by flipper child index, so the flipper must
	 * not hold more children than there are dots.
	 */
	private void initTagsFlipper() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);

		// Returning true keeps this view receiving the ACTION_UP that follows ACTION_DOWN.
		viewTags.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						tryMove(event);
				}
				return true;
			}
		});
	}

	/**
	 * Returns true when the gesture was a swipe. Example: startX 100 and up at 150 give an offset
	 * of 50, which is over 10, so showNext runs with the right-slide animations; up at 105 gives 5
	 * and returns false, so callers treat it as a tap.
	 */
	private boolean tryMove(MotionEvent event) {
		float offsetX = event.getX() - startX;
		if (Math.abs(offsetX) > moveDistance) {
			if (event.getX() - startX > moveDistance) {
				viewFlipper.setInAnimation(activity, R.anim.slide_right_in);
				viewFlipper.setOutAnimation(activity, R.anim.slide_right_out);
				viewFlipper.showNext();
			} else if (startX - event.getX() > moveDistance) {
				viewFlipper.setInAnimation(activity, R.anim.slide_left_in);
				viewFlipper.setOutAnimation(activity, R.anim.slide_left_out);
				viewFlipper.showPrevious();
			}
			// Resets every dot, then highlights the one matching the page now displayed.
			for (int i = 0; i < viewFlipper.getChildCount(); i++) {
				dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			dots.get(viewFlipper.getDisplayedChild()).setBackgroundResource(R.drawable.dot_focused);
			return true;
		}
		return false;
	}

	/**
	 * Starts an asynchronous reverse geocode of the current location and toasts the address when
	 * the result arrives. The current location info must not be null, and geoCoder is kept in a
	 * field so onDestroy can release it.
	 */
	private void getAddressFormNet() {
		// Obtain a geocode object instance to initiate requests.
		ReverseGeoCodeOption getcode = new ReverseGeoCodeOption();
		getcode.location(WayConstants.getCurrenLocInfo().getLatLng());
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				ToastUtil.show(WayPointEdit.this,result.getAddress());
			}
		});
		geoCoder.reverseGeoCode(getcode);
	}

	/**
	 * Builds the preview line from the selected tags and the text in commentsBox. Example: tags A
	 * and B with comment "hi" give "#A#，#B#，hi"; with no tags only the comment text is shown, and
	 * with neither the result is "".
	 */
	private void reinitFullCommentsText() {
		String ret = "";
		String selTag = this.getSelectedTagsText();
		if (selTag.length() > 0 && commentsBox.getText() != null && commentsBox.getText().length() > 0) {
			ret = selTag + "，" + commentsBox.getText().toString();
		} else if (selTag.length() > 0) {
			ret = this.getSelectedTagsText();
		} else if (selTag.length() == 0) {
			ret = commentsBox.getText().toString();
		}
		fullCommentsText.setText(ret);
	}

	/**
	 * Wraps each selected code in # signs followed by a full-width comma, then cuts the last
	 * comma. Example: ["A"] builds "#A#，" of length 4, which becomes "#A#"; an empty selection
	 * returns "".
	 */
	private String getSelectedTagsText() {
		StringBuffer ret = new StringBuffer("");
		for (String code : WayPointConstants.SEL_TAGS_CODE) {
			ret.append("#").append(code).append("#").append("，");
		}
		return ret.length() > 2 ? ret.substring(0, ret.length() - 1) : ret.toString();
	}

	// 标签 begin //
	private XCFlowLayout mFlowLayout1;
	private XCFlowLayout mFlowLayout2;
	private View commentsCancelButton;
	private View commentsSaveButton;
	private View commentsView;
	private EditText commentsBox;
	private View audioView;

	private DrawableCenterTextView recordBtn;

	private ImageView volume;
	private View wayComments;
	private LinearLayout wayPointEditLlPlayButton;
	private ArrayList<View> dots;
	/**
	 * Counts tags put on the first page; addTagToView places tags there while it is 8 or below,
	 * which gives 8 tags on page one.
	 */
	private int pageOneNum = 1;

	/**
	 * Selects a tag: white text (-1) on the selected background, its code added to SEL_TAGS_CODE,
	 * and the preview line rebuilt.
	 */
	private CommonCallback generalSelectCb = new CommonCallback() {
		@Override
		public void exec(Object tagObj) {
			Tag tag = (Tag) tagObj;

			TextView tv = tag.getShower();
			initTextView(tv, -1, getResources().getDrawable(R.drawable.xctext_sel_bg));
			WayPointConstants.SEL_TAGS_CODE.add(tag.getCode());
			tag.setSelected(true);
			reinitFullCommentsText();
		}
	};

	/**
	 * Reverses generalSelectCb: secondary text color, normal background, and the code removed from
	 * SEL_TAGS_CODE.
	 */
	private CommonCallback generalUnselectCb = new CommonCallback() {
		@Override
		public void exec(Object tagObj) {
			Tag tag = (Tag) tagObj;

			TextView tv = tag.getShower();
			initTextView(tv, getResources().getColor(R.color.secondary_text),
					getResources().getDrawable(R.drawable.xctext_black_bg));
			WayPointConstants.SEL_TAGS_CODE.remove(tag.getCode());
			tag.setSelected(false);
			reinitFullCommentsText();
		}
	};

	/**
	 * Toggles the tag through its own select or unselect callback, depending on its current state.
	 */
	private class TagOnClickListener implements OnClickListener {
		Tag tag;

		public TagOnClickListener(Tag tag) {
			super();
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			if (tag.isSelected()) {
				tag.getUnselectCb().exec(tag);
			} else {
				tag.getSelectCb().exec(tag);
			}
		}
	}

	/**
	 * Lets a tag both toggle on tap and flip pages on swipe, because the tag's TextView is not
	 * clickable.
	 */
	private class TagOnTouchListener implements OnTouchListener {
		Tag tag;

		public TagOnTouchListener(Tag tag) {
			super();
			this.tag = tag;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// When tryMove reports a swipe, the break is skipped and control falls into
					// default, so the UP event is not consumed.
					if (!tryMove(event)) {
						if (tag.isSelected()) {
							tag.getUnselectCb().exec(tag);
						} else {
							tag.getSelectCb().exec(tag);
						}
						break;
					}
					// 滑动翻页时不消费事件
				default:
					consume = false;
					break;
			}
			return consume;
		}
	}
	/**
	 * 标签 end //
	 */

	private void initTagViews() {
		// 标签 begin //
		mFlowLayout1 = (XCFlowLayout) findViewById(R.id.flowlayout1);
		mFlowLayout2 = (XCFlowLayout) findViewById(R.id.flowlayout2);
		// 指定子View的布局参数
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each tag gets 5 dp side margins and 6 dp top and bottom margins, all sharing one params
		// object.
		lp.leftMargin = Utils.dip2px(activity, 5);
		lp.rightMargin = Utils.dip2px(activity, 5);
		lp.topMargin = Utils.dip2px(activity, 6);
		lp.bottomMargin = Utils.dip2px(activity, 6);

		// The factory resolves tags from WAYPOINT_TAGS, and WAYPOINT_TAGS_LIST gives the display
		// order.
		TagFactory factory = new TagFactory(WayPointConstants.WAYPOINT_TAGS);

		for (String tag : WayPointConstants.WAYPOINT_TAGS_LIST) {
			Tag t = factory.create(tag, generalSelectCb, generalUnselectCb);
			addTagToView(t, lp);
		}
		// Runs after the tags are added so that selections restored from SEL_TAGS_CODE show in the
		// preview.
		reinitFullCommentsText();
		// The "+" view is added last to the second page, because its dialog handler removes the
		// last child of that layout.
		addButtonTagToView(factory, lp);
		// 标签 end //
	}

	/**
	 * Adds the "+" view, which asks for a custom tag in an input dialog and adds it as a selected
	 * tag.
	 */
	private void addButtonTagToView(final TagFactory tagFactory, final MarginLayoutParams lp) {
		TextView tv = new TextView(this);
		tv.setClickable(true);
		tv.setText("+");
		initTextView(tv, getResources().getColor(R.color.common_btn_text_green_color),
				getResources().getDrawable(R.drawable.xctext_black_bg));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.input(activity, "添加标签", "输入一个新的标签", "保存", "取消", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String inputTxt = "" + msg.obj;
						if (inputTxt.length() > 0) {
							// Input longer than 8 characters is rejected with a toast; exactly 8
							// is accepted, and empty input is ignored.
							if (inputTxt.length() > 8) {
								ToastUtil.show(activity, "标签不超过8个字");
							} else {
								// Removes the last child of the second page, which is the "+" view
								// when it was added last.
								mFlowLayout2.removeViewAt(mFlowLayout2.getChildCount() - 1);
								// The code is added before addTagToView, so the new tag is drawn
								// as selected; name and code are both the typed text.
								WayPointConstants.SEL_TAGS_CODE.add(inputTxt);
								Tag t = tagFactory.create(inputTxt, inputTxt, generalSelectCb, generalUnselectCb);
								addTagToView(t, lp);
								reinitFullCommentsText();
							}
						}
					}
				});
			}
		});
		mFlowLayout2.addView(tv, lp);
	}

	/**
	 * Creates the TextView for a tag and links it to the tag as its shower. The tag is marked
	 * selected when its code is in SEL_TAGS_CODE. The first 8 tags go to page one and later ones
	 * to page two.
	 */
	private void addTagToView(Tag tag, MarginLayoutParams lp) {
		TextView tv = new TextView(this);
		tv.setClickable(false);
		tag.setShower(tv);
		tv.setText("" + tag.getName());
		boolean sel = false;
		if (WayPointConstants.SEL_TAGS_CODE != null) {
			for (String code : WayPointConstants.SEL_TAGS_CODE) {
				if (tag.getCode().equals(code)) {
					tag.setSelected(true);
					sel = true;
				}
			}
		}
		if (sel) {
			initTextView(tv, -1,
					getResources().getDrawable(R.drawable.xctext_sel_bg));
		} else {
			initTextView(tv, getResources().getColor(R.color.secondary_text),
					getResources().getDrawable(R.drawable.xctext_black_bg));
		}
		// Uses a touch listener rather than a click listener so that a swipe on a tag can still
		// flip the page.
		tv.setOnTouchListener(new TagOnTouchListener(tag));
		if (pageOneNum <= 8) {
			mFlowLayout1.addView(tv, lp);
			pageOneNum++;
		} else {
			mFlowLayout2.addView(tv, lp);

		}
	}

	/**
	 * Applies 16 dp text and 15/6 dp padding; a null drawable leaves the current background
	 * unchanged.
	 */
	private void initTextView(TextView tv, int textColor, Drawable bgModeDrawable) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(textColor);
		tv.setPadding(Utils.dip2px(activity, 15), Utils.dip2px(activity, 6),
				Utils.dip2px(activity, 15), Utils.dip2px(activity, 6));
		if (bgModeDrawable != null) {
			tv.setBackground(bgModeDrawable);
		}
	}

	TextView fullCommentsText;

	TextView textView;

	/**
	 * Wires the save button to this activity's onClick, the cancel button to close the screen, and
	 * the three tab buttons that switch panels.
	 */
	private void onInitButton() {
		saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		cancleButton = findViewById(R.id.cancelButton);
		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses a possible save dialog before finishing so that it is not left
				// attached to a closing window.
				LoadingDialogUtil.dismiss(loadingDialog);
				finish();
			}
		});

		directImg = (ImageView) findViewById(R.id.directImg);
		audioImg = (ImageView) findViewById(R.id.audioImg);
		tagsImg = (ImageView) findViewById(R.id.tagsImg);

		tagsText = (TextView) findViewById(R.id.tagsText);
		audioText = (TextView) findViewById(R.id.audioText);
		directText = (TextView) findViewById(R.id.directText);

		directButtonLine = findViewById(R.id.directButtonLine);
		audioButtonLine = findViewById(R.id.audioButtonLine);
		tagsButtonLine = findViewById(R.id.tagsButtonLine);

		int mySelColor = getResources().getColor(R.color.green_0f);

		tagsButton = findViewById(R.id.tagsButton);
		tagsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resets every tab first, so only the tab tapped here ends up highlighted and
				// visible.
				clearBtnStats();
				tagsText.setTextColor(mySelColor);
				tagsImg.setImageResource(R.drawable.waypoint_roadsign_active);
				tagsButtonLine.setBackgroundColor(mySelColor);

				viewTags.setVisibility(View.VISIBLE);
			}
		});

		setDirectionButton = findViewById(R.id.directButton);
		setDirectionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clearBtnStats();
				directText.setTextColor(getResources().getColor(R.color.green_0f));
				directImg.setImageResource(R.drawable.waypoint_direction_active);
				directButtonLine.setBackgroundColor(mySelColor);

				viewDirect.setVisibility(View.VISIBLE);

				// The preference defaults to true when it is missing, so the guide overlay appears
				// on first use; the first touch on it writes false, hides it, and only then
				// enables drawing on face.
				Boolean isFirstGuide = SharedPreferencesUtils.readBoolean(WayPointEdit.this, "SHARED_FIELD",
						"firstDirectGuide", true);
				if (isFirstGuide) {
					guide.setVisibility(View.VISIBLE);
					guide.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							SharedPreferencesUtils.writeBoolean(WayPointEdit.this, "SHARED_FIELD",
									"firstDirectGuide", false);
							guide.setVisibility(View.GONE);
							face.setOnTouchListener(WayPointEdit.this);
							return true;
						}
					});

				} else {
					// Drawing on face is enabled only while this panel is shown, and clearBtnStats
					// removes the listener again.
					face.setOnTouchListener(WayPointEdit.this);
				}
			}
		});

		audioButton = findViewById(R.id.audioButton);
		audioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs when the permission request finishes, independently of the rest of this
				// click handler; a false result disables recording.
				GeneralCallBack callBack = new GeneralCallBack() {
					@Override
					public void callback(Object param) {
						boolean mirror = (Boolean) param;
						if (!mirror) {
							isAudioMicDisabled = true;
							recordBtn.setEnabled(false);
						}
					}
				};
				AudioAuthorRequest request = new AudioAuthorRequest();
				request.setCallBack(callBack);
				request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				clearBtnStats();
				audioText.setTextColor(getResources().getColor(R.color.green_0f));
				audioImg.setImageResource(R.drawable.waypoint_message_active);
				audioButtonLine.setBackgroundColor(mySelColor);

				viewAudio.setVisibility(View.VISIBLE);
				// The play control is shown when the audio file exists. If the name is set but the
				// file is missing, its visibility is left as it was.
				if (recordFileName != null) {
					File file = new File(recordFileName);
					if (file.exists()) {
						wayPointEditLlPlayButton.setVisibility(View.VISIBLE);
					}
				} else {
					wayPointEditLlPlayButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Returns all three tabs to their normal look, hides all panels, detaches arrow drawing from
	 * face, hides the volume meter and rechecks whether playback can be enabled.
	 */
	private void clearBtnStats() {
		tagsText.setTextColor(getResources().getColor(R.color.gray_99));
		audioText.setTextColor(getResources().getColor(R.color.gray_99));
		directText.setTextColor(getResources().getColor(R.color.gray_99));

		tagsImg.setImageResource(R.drawable.waypoint_roadsign_normal);
		audioImg.setImageResource(R.drawable.waypoint_message_normal);
		directImg.setImageResource(R.drawable.waypoint_direction_normal);

		directButtonLine.setBackgroundColor(0);
		audioButtonLine.setBackgroundColor(0);
		tagsButtonLine.setBackgroundColor(0);

		viewDirect.setVisibility(View.GONE);
		viewAudio.setVisibility(View.GONE);
		viewTags.setVisibility(View.GONE);

		face.setOnTouchListener(null);
		volume.setVisibility(View.GONE);
		showPlayBtnLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String[] all_path = data.getStringArrayExtra("all_path");
				String path = ",";
				for (String s : all_path) {
					path += s + ";";
				}

				if (all_path != null && all_path.length > 0) {
					Intent intent = new Intent(this, WayPointEdit.class);
					intent.putExtra("path", all_path[0]);
				}
				WayPointConstants.FRONT_IMG = all_path[0];
				// refreshFrontImg also sets FRONT_IMG_DIRECT, so the new cover replaces the
				// direction image at save time.
				refreshFrontImg(WayPointConstants.FRONT_IMG);
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				ArrayList<Integer> olds = data.getIntegerArrayListExtra("dels");
				ToastUtil.show(activity, "101" + olds);
			}
		} else if (requestCode == 17) {
			if (resultCode == RESULT_OK && data != null) {
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				String file = BitmapUtil.saveBitmapToWildman(bm, WayConstants.getUuid(activity));
				WayPointConstants.FRONT_IMG = "file://" + file;
				refreshFrontImg(WayPointConstants.FRONT_IMG);
			}
		}
	}

	/**
	 * Lets UiSwitchUtil unpack the result, then displays the "camera" path, wrapped with the file
	 * scheme, at the table layout's width. FRONT_IMG stores the unwrapped path and
	 * FRONT_IMG_DIRECT is left unchanged.
	 */
	protected void onActivityResult_2(int requestCode, int resultCode, Intent data) {
		final TableLayout tableLayout = (TableLayout)this.findViewById(R.id.tableLayout);

		super.onActivityResult(requestCode, resultCode, data);

		UiSwitchUtil.onModifyHeadActivityResult(this, null, new GeneralCallBack() {
			@Override
			public void callback(Object param) {
				Intent afterSelectAction = (Intent) param;
				String resultPath = afterSelectAction.getExtras().get("camera").toString();
				String wrappedPath = ImageDownloader.Scheme.FILE.wrap(resultPath);
				Log.d("TAG", "照片：" + wrappedPath);

				BitmapProcessor bitmapProcessor = getBitmapProcessor(tableLayout.getWidth());

				if(face != null) {
					ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(wrappedPath), face, AppApplication.getDisplayImageOptionsBuilder(bitmapProcessor).build());

				}
				Log.d("TAG", "设置封面");
				WayPointConstants.FRONT_IMG = resultPath;
			}
		}, requestCode, resultCode, data);
	}

	/**
	 * ImageLoader runs process on each decoded bitmap before showing it, so every displayed cover
	 * is resized by ImgUtils.resizeBmp to toWidth.
	 */
	private BitmapProcessor getBitmapProcessor(final int toWidth) {
		return new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bm) {
				return ImgUtils.resizeBmp(null, bm, toWidth, -1);
			}
		};
	}

	/**
	 * Releases the geocoder, any save dialog, the static tag state and the player before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		LoadingDialogUtil.dismiss(loadingDialog);
		Tag.clearAll();

		if (mp3AudioPlayer != null) {
			mp3AudioPlayer.releaseMediaPlayer();
			mp3AudioPlayer = null;
		}
		super.onDestroy();

	}

	/**
	 * One arrow from start (sx, sy) to end (ex, ey) in bitmap coordinates; it also serves as
	 * drowRange, the bounds of the drawing area.
	 */
	public static class Al {
		public final float sx;
		public final float sy;
		public final float ex;
		public final float ey;

		public Al(float sx, float sy, float ex, float ey) {
			super();
			this.sx = sx;
			this.sy = sy;
			this.ex = ex;
			this.ey = ey;
		}
	}

	//语音功能_audio
	private String recordFileName = null;
	private MediaPlayer mPlayer = null;

	private MP3RECAsyncTask audioRecorder;
	private WayShowAtyAudioPlayer mp3AudioPlayer;
	AudioPlayer audioPlayer;

	/**
	 * Sets up the voice panel: hold to record, tap to play, long-press to delete, and a switch to
	 * a text comment editor.
	 */
	public void onAudioViewCreate(Bundle savedInstanceState) {
		audioView = findViewById(R.id.audioView);
		commentsView = findViewById(R.id.commentsView);
		commentsBox = (EditText) findViewById(R.id.commentsBox);
		commentsView.setVisibility(View.GONE);

		volume = (ImageView) findViewById(R.id.volume);
		volume.setVisibility(View.GONE);

		recordBtn = (DrawableCenterTextView) findViewById(R.id.recordButton);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
									  @Override
									  public boolean onTouch(View v, MotionEvent event) {
										  if (isAudioMicDisabled) {
											  ToastUtil.show(activity, "需要录音权限才能添加语音");
										  } else {
											  switch (event.getAction()) {
												  case MotionEvent.ACTION_DOWN:
													  recordBtn.setText("松开结束说话");
													  recordBtn.setActivated(true);
													  volume.setVisibility(View.VISIBLE);
													  // Each press starts a new recorder task writing to
													  // recordFileName, and passes volume to it for the
													  // level display.
													  audioRecorder = new MP3RECAsyncTask(recordFileName, volume);
													  audioRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													  break;
												  case MotionEvent.ACTION_UP:
													  recordBtn.setText("按住语音留言");
													  recordBtn.setActivated(false);
													  // The null check covers an UP with no recorder
													  // started yet, for example when the press began
													  // while recording was disabled.
													  if (audioRecorder != null) {
														  audioRecorder.stop();
													  }
													  volume.setImageResource(R.drawable.volume0);
													  volume.setVisibility(View.GONE);

													  showPlayBtnLayout();
													  break;
											  }
										  }
										  return true;
									  }
								  }
		);
		// 播放
		mp3AudioPlayer = new WayShowAtyAudioPlayer(this, recordFileName);
		wayPointEditLlPlayButton = (LinearLayout) findViewById(R.id.waypoint_edit_ll_play_button);
		// Playback stays disabled until showPlayBtnLayout finds a file larger than 1000 bytes.
		UiUtils.enableBtn(wayPointEditLlPlayButton, false);

		wayPointEditLlPlayButton.setOnClickListener(new StartPlayListener());
		wayPointEditLlPlayButton.setLongClickable(true);
		wayPointEditLlPlayButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only a confirmation reply with what == 1 deletes the recording.
				DialogUtil.confirm(activity, "提示", "确定删除录音？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							deleteAudioFile();
						}
					}
				});
				return true;
			}
		});

		wayComments = findViewById(R.id.wayComments);
		wayComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioView.setVisibility(View.GONE);
				commentsView.setVisibility(View.VISIBLE);

				commentsBox.setVisibility(View.VISIBLE);
			}
		});

		commentsSaveButton = findViewById(R.id.commentsSaveButton);
		commentsSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// COMMENTS changes only on save; cancel keeps the old value while the box keeps
				// the typed text.
				WayPointConstants.COMMENTS = commentsBox.getText().toString();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentsBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
				commentsView.setVisibility(View.GONE);
				audioView.setVisibility(View.VISIBLE);
				reinitFullCommentsText();
			}
		});

		commentsCancelButton = findViewById(R.id.commentsCancelButton);
		commentsCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentsView.setVisibility(View.GONE);
				audioView.setVisibility(View.VISIBLE);
			}
		});

		// Example: Math.random() of 0.12345678... gives 12345678, so the name is
		// "audio/AUDIO_FILE_12345678.mp3", resolved inside the route cache directory.
		if (isRecordingWayPoint || StringUtil.isEmpty(recordFileName)) {
			recordFileName = "";
			recordFileName += "audio/";

			String fileName = "AUDIO_FILE_" + ((int) (Math.random() * 100000000)) + ".mp3";
			recordFileName += fileName;
			recordFileName = FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), recordFileName);
		}

		showPlayBtnLayout();
	}

	/**
	 * Only ever enables the play control, never disables it; deleteAudioFile is what turns it off.
	 */
	private void showPlayBtnLayout() {
		long swfsize = FileUtil.fileSize(recordFileName);

		Log.i(TAG, String.format("recordFileName=%s, fileSize=%s", recordFileName, swfsize));

		if (swfsize > 1000 && wayPointEditLlPlayButton != null) { // 文件大于1k才可播放
			UiUtils.enableBtn(wayPointEditLlPlayButton, true);
		}
	}

	/**
	 * 直接View _ start
	 */
	private float downX = 0.0f;
	private float downY = 0.0f;
	private float upX = 0.0f;
	private float upY = 0.0f;
	private ImageView undoButton;
	private ImageView redoButton;

	/**
	 * Loads the direction image on a background executor, because setImg decodes and scales the
	 * whole file, and hands the result to face on the UI thread.
	 */
	protected void onDirectViewCreate(Bundle savedInstanceState) {
		guide = findViewById(R.id.guide);
		face = (ImageView) findViewById(R.id.face);

		imgUrl = WayPointConstants.FRONT_IMG_DIRECT;
		if (imgUrl == null || imgUrl.length() == 0) {
			imgUrl = ImgTest.getImg();
		}

		Executors.newSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				setImg(imgUrl);
			}
		});

		setDirectBtn();
	}

	/**
	 * Decodes the local image, applies its EXIF rotation, scales it to the screen width, and
	 * paints it onto a new bitmap of the same size that has its own canvas, so arrows can be drawn
	 * over the photo and erased by repainting it.
	 */
	private void setImg(Object path) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		Log.i(TAG, "currentDisplay:" + size.x + "," + size.y);
		Log.i(TAG, face.getHeight() + "imageView");

		Log.i(TAG, getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() + "ID_ANDROID_CONTENT");

		int height = size.y;

		Options bmFactoryOptions = new Options();
		String localFile = ImgUtils.localPath(path + "");
		// Note: You're not loading the full bitmap into memory here,
		// which is wasteful when you only want to resize it. Consider using
		// `bmFactoryOptions.inJustDecodeBounds` to get the image size
		// and `bmFactoryOptions.inSampleSize` to downsample the original bitmap,
		// then load the bitmap as explained in the docs, if necessary.
		bitmap = BitmapFactory.decodeFile(localFile, bmFactoryOptions);
		bitmap = ImgUtils.adjustPhotoRotation(bitmap, ImgUtils.getExifOrientation(localFile));

		// outWidth and outHeight give the decoded size before rotation and scaling, and are only
		// logged.
		int bitWidth/* 原图宽度 */= bmFactoryOptions.outWidth;
		int bitHeight/* 原图高度 */= bmFactoryOptions.outHeight;

		Log.i(TAG, "bmFactoryOptions:" + bitWidth + "," + bitHeight);

		bitmap = ImgUtils.resizeBmp(null, bitmap, width, -1);

		Log.i(TAG, "bitmap:" + bitmap.getWidth() + "," + bitmap.getHeight());

		int centreX = width / 2 - bitmap.getWidth() / 2;
		int centreY = height / 2 - bitmap.getHeight() / 2;
		centreX = width / 2;
		centreY = bitmap.getHeight() / 2;

		// The drawing bounds cover the whole scaled bitmap; addNewAl rejects arrows whose ends
		// come too close to these edges.
		drowRange = new Al(0, 0, bitmap.getWidth(), bitmap.getHeight());

		alteredBitmap = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());//选择图片生成图片格式

		canvas = new Canvas(alteredBitmap);//新建画布

		paint = new Paint();

		// A 10-pixel stroke in STROKE style, so the arrowhead triangles are outlined rather than
		// filled.
		paint.setColor(0xffff6d00);
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);

		matrix = new Matrix();
		// An identity matrix draws the photo at the top-left at its own size; drawBackground
		// repeats this to erase the arrows.
		canvas.drawBitmap(bitmap, matrix, paint);
		// This runs on the executor, and only the main thread may change the view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				face.setImageBitmap(alteredBitmap);
			}
		});
	}

	/**
	 * showAl holds the drawn arrows in drawing order; recordAl holds undone arrows for redo, and
	 * adding a new arrow clears it.
	 */
	private Stack<Al> showAl = new Stack<Al>();
	private Stack<Al> recordAl = new Stack<Al>();
	private Al drowRange;

	/**
	 * Example: with arrows A and B drawn, undo leaves showAl [A] and recordAl [B], and redo
	 * restores [A, B]. Each redraw repaints the photo and then every arrow left in showAl.
	 */
	private void setDirectBtn() {
		undoButton = (ImageView) findViewById(R.id.undoButton);
		undoButton.setEnabled(false);
		undoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showAl.isEmpty()) {
					Al al = showAl.pop();
					if (al != null) {
						redoButton.setEnabled(true);
						recordAl.push(al);
					}
				}
				if (showAl.isEmpty()) {
					undoButton.setEnabled(false);
					face.invalidate();
					drawBackground(canvas);
					face.invalidate();
				} else {
					undoButton.setEnabled(true);
					face.invalidate();
					drawBackground(canvas);
					drawAllAL(canvas, paint);
					face.invalidate();
				}
			}
		});

		redoButton = (ImageView) findViewById(R.id.redoButton);
		redoButton.setEnabled(false);
		redoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!recordAl.isEmpty()) {
					Al al = recordAl.pop();
					if (al != null) {
						undoButton.setEnabled(true);
						showAl.push(al);
						face.invalidate();
						drawBackground(canvas);
						drawAllAL(canvas, paint);
						face.invalidate();
					}
				}
				if (recordAl.isEmpty()) {
					redoButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Shows and enables the save button, or hides and disables it.
	 */
	private void enableBtn(boolean enabled) {
		if (enabled) {
			saveButton.setVisibility(View.VISIBLE);
		} else {
			saveButton.setVisibility(View.GONE);
		}
		saveButton.setEnabled(enabled);
	}

	/**
	 * ACTION_DOWN fixes the arrow start in fstX/fstY, each ACTION_MOVE redraws the photo, the
	 * committed arrows and a preview to the finger, and ACTION_UP hands the gesture to addNewAl to
	 * commit or discard.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();

				// The start point stays fixed for the whole gesture, while downX/downY track the
				// latest move.
				fstX = downX;
				fstY = downY;
				break;
			case MotionEvent.ACTION_MOVE:
				upX = event.getX();
				upY = event.getY();
				downX = upX;
				downY = upY;
				face.invalidate();

				drawBackground(canvas);
				drawAllAL(canvas, paint);
				drawAL(canvas, paint, fstX, fstY, upX, upY);
				face.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();

				// addNewAl checks the fields fstX, fstY, upX and upY directly, and these hold the
				// same values as the arguments.
				addNewAl(canvas, paint, fstX, fstY, upX, upY);

				float fn = fstX;
				float fnY = upX;
				float ktreal = fstY;
				float ktrealY = upY;
				if (ktrealY - ktreal != 0) {

					float k = (fnY - fn) / (ktrealY - ktreal);

					float a = Math.abs(ktrealY - ktreal);

					float fkt = ktreal - k * (fn + a);

					float fktt = ktreal - (fn - a) * -k;

					break;
				}
		}
		return true;
	}

	/**
	 * The photo is as large as alteredBitmap, so repainting it covers every earlier arrow.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	private void drawAllAL(Canvas canvas, Paint paint) {
		for (Al al : showAl) {
			drawAL(canvas, paint, al.sx, al.sy, al.ex, al.ey);
		}
	}

	/**
	 * Set on every finished arrow gesture, even one that is rejected; saveWayPointEdit writes the
	 * drawn bitmap only when it is true.
	 */
	private boolean beDirect = false;
	private float fstX = 0.0f;
	private float fstY = 0.0f;

	/**
	 * Commits an arrow unless it is too short or touches the edge. If rejected, the canvas is
	 * redrawn without the preview.
	 */
	private void addNewAl(Canvas canvas, Paint paint, float startX, float startY, float endX, float endY) {

		beDirect = true;

		// Rejects negative coordinates and arrows shorter than 20 pixels. Example: (100,100) to
		// (110,110) is about 14.1 long, so it is rejected.
		boolean b_init =
				(fstX < 0 || fstY < 0 || upX < 0 || upY < 0)
						||
						(
								Math.sqrt(Math.pow((fstX - upX), 2)
										+ Math.pow((fstY - upY), 2)
								)
										<
										20
						)
						;

		// dis is 8 dp converted by Utils.dip2px; an end point closer than dis to any side of
		// drowRange rejects the arrow, for example x = 5 when sx is 0 and dis is above 5.
		int dis = Utils.dip2px(activity, 8);
		boolean b_x =
				(fstX - drowRange.sx < dis || drowRange.ex - fstX < dis
						|| upX - drowRange.sx < dis || drowRange.ex - upX < dis
				);
		boolean b_y =
				(fstY - drowRange.sy < dis || drowRange.ey - fstY < dis
						|| upY - drowRange.sy < dis || drowRange.ey - upY < dis
				);

		if (b_init || b_x || b_y) {
			face.invalidate();
			drawBackground(this.canvas);
			drawAllAL(this.canvas, this.paint);
			face.invalidate();
			return;
		}

		// An accepted arrow starts a new history branch: undo is enabled, redo is cleared and
		// disabled, and the save button is shown.
		Al al = new Al(startX, startY, endX, endY);
		showAl.push(al);
		undoButton.setEnabled(true);

		recordAl.clear();
		redoButton.setEnabled(false);
		if (saveButton != null) {
			enableBtn(true);
		}
	}

	/**
	 * Draws the shaft, then a triangle whose tip is the end point. With H = 20 and L = 13.5, the
	 * angle is atan(0.675), about 34 degrees, and the side is sqrt(582.25), about 24.13. Example:
	 * (0,0) to (100,0) gives base corners (80,-13.5) and (80,13.5).
	 */
	public void drawAL(Canvas canvas, Paint paint, float sX, float sY, float eX, float eY) {
		double H = 20; // 箭头高度
		double L = 13.5; // 底边长度
		double arrowAngle = Math.atan(L / H); // 箭头角度
		double arrowLength = Math.sqrt(H * H + L * L); // 箭头的长度
		double[] arrXY_1 = rotateVec(eX - sX, eY - sY, arrowAngle, true, arrowLength);
		double[] arrXY_2 = rotateVec(eX - sX, eY - sY, -arrowAngle, true, arrowLength);
		double x_3 = eX - arrXY_1[0]; // (x3,y3)是第一端点
		double y_3 = eY - arrXY_1[1];
		double x_4 = eX - arrXY_2[0]; // (x4,y4)是第二端点
		double y_4 = eY - arrXY_2[1];
		Double X3 = Double.valueOf(x_3);
		float x3 = X3.floatValue();
		Double Y3 = Double.valueOf(y_3);
		float y3 = Y3.floatValue();
		Double X4 = Double.valueOf(x_4);
		float x4 = X4.floatValue();
		Double Y4 = Double.valueOf(y_4);
		float y4 = Y4.floatValue();
		// 画线
		canvas.drawLine(sX, sY, eX, eY, paint);
		Path triangle = new Path();
		triangle.moveTo(eX, eY);
		triangle.lineTo(x3, y3);
		triangle.lineTo(x4, y4);
		triangle.close();
		canvas.drawPath(triangle, paint);
	}

	// 计算
	public double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
		double mathstr[] = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			mathstr[0] = vx;
			mathstr[1] = vy;
		}
		return mathstr;
	}

	/**
	 * Saves the drawn bitmap under the device uuid, with a thumbnail sized by 150, and makes that
	 * file the direction image; it runs on the save thread.
	 */
	private void saveDirectBitmap() {
		if (alteredBitmap != null) {
			String file = BitmapUtil.saveBitmapToWildman(alteredBitmap, WayConstants.getUuid(activity));
			BitmapUtil.saveThumbnail(alteredBitmap, file, 150);
			WayPointConstants.FRONT_IMG_DIRECT = file;
			WayPointConstants.IS_FRONT_IMG_DIRECTED = true;
		}
	}
	/**
	 * 直接View _ end
	 */

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.saveButton:
				// The dialog is shown on the main thread; the save itself runs on a new thread,
				// and its UI work comes back through wpeHandler.
				loadingDialog = LoadingDialogUtil.show(activity, "正在保存...", Utils.dip2px(activity, 70), false);
				Log.d(TAG, String.format("loadingDialog=%s", loadingDialog));
				new Thread() {
					@Override
					public void run() {
						saveWayPointEdit();
					}
				}.start();
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the edit state from WayPointConstants into a WayPointManager and stores it, either as
	 * a new point of the current recording or in place in a route. It runs off the main thread,
	 * and every UI change goes through wpeHandler.
	 */
	private void saveWayPointEdit() {
		// Audio is attached only when the file exists; otherwise AUDIO_FILE keeps its current
		// value.
		if (recordFileName != null && FileUtil.isExists(recordFileName)) {
			WayPointConstants.AUDIO_FILE = recordFileName;

		}

		if (alteredBitmap != null && beDirect) {
			saveDirectBitmap();
		}
		// The cover saved is either the drawn image or the last chosen cover, since both set
		// FRONT_IMG_DIRECT.
		WayPointConstants.FRONT_IMG = WayPointConstants.FRONT_IMG_DIRECT;
		WayPointConstants.IS_FRONT_IMG_DIRECTED = false;
		WayPointManager wayPoint = null;
		int idx = -1;
		// An edited point must be found again in its list: the stored route's list when wayEdit is
		// set, otherwise the current recording; if it is not found, the save stops with a failure
		// toast.
		if (wayPointEdit != null) {
			if (wayEdit == null) {
				idx = WayEditAndShowConstants.getWayPointShowingIdx(WayConstants.getWayPointList(), wayPointEdit);
				if (idx >= 0) {
					wayPoint = WayConstants.getWayPointList().get(idx);
				}
			} else {
				idx = WayEditAndShowConstants.getWayPointShowingIdx(wayEdit.getWayPointList(), wayPointEdit);
				if (idx >= 0) {
					wayPoint = wayEdit.getWayPointList().get(idx);
				}
			}
			if (idx < 0) {
				sendShowToastMsg("保存失败");
				wpeHandler.sendEmptyMessage(WayPointEdit.WpeMsgType.CLOSE_DIALOG);
				return;
			}
		}
		Log.d(TAG, String.format("saveWayPointEdit idx=%s, waypointEdit=%s, wayPoint=%s", idx, wayPointEdit, wayPoint));

		// A new waypoint gets a fresh manager; when editing, the handed-over wayPointEdit is the
		// object updated and later stored at idx.
		if (wayPoint == null && wayPointEdit == null) {
			wayPoint = new WayPointManager();
		} else {
			wayPoint = wayPointEdit;
		}

		wayPoint.setComments(WayPointConstants.COMMENTS);
		wayPoint.setLatitude(WayPointConstants.LATITUDE);
		wayPoint.setLongitude(WayPointConstants.LONGITUDE);

		// A DISTANCE of zero or less leaves the waypoint's current distance unchanged.
		if (WayPointConstants.DISTANCE > 0) {
			wayPoint.setDistance(WayPointConstants.DISTANCE);
		}

		// The image list is replaced with a single entry, the cover.
		List<String> imgs = new ArrayList<String>();
		imgs.add(WayPointConstants.FRONT_IMG);

		wayPoint.setImgs(imgs);

		List<String> tags = new ArrayList<String>();
		// Copies the tag codes, so later changes to SEL_TAGS_CODE do not change the saved list.
		tags.addAll(WayPointConstants.SEL_TAGS_CODE);

		wayPoint.setAudio(WayPointConstants.AUDIO_FILE);
		wayPoint.setTags(tags);

		Log.i(TAG, "wayPoint:" + wayPoint.toString());

		// A new point bumps the marker change counter, is added to the current recording, and the
		// screen returns to the record view. An edited point replaces its entry, saving a new
		// local route version when wayEdit is set, then the update is announced before the screen
		// closes.
		if (wayPointEdit == null) {
			WayEditAndShowConstants.wayPointMarkerChange++;
			WayConstants.addWayPoint(activity, wayPoint);
			wpeHandler.sendEmptyMessage(WayPointEdit.WpeMsgType.JUMP_TO_WAY_RECORD_SHOW);
		} else {
			if (wayEdit != null) {
				Log.i(TAG, String.format("img=%s", wayPoint.getImgs().get(0)));
				wayEdit.getWayPointList().set(idx, wayPoint);
				wayEdit.saveNewLocalVersion(activity);
			} else {
				WayConstants.setWayPoint(activity, idx, wayPoint);
			}
			wpeHandler.sendEmptyMessage(WayPointEdit.WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
			wpeHandler.sendEmptyMessage(WayPointEdit.WpeMsgType.FINISH_ACTIVITY);
		}
		Log.i(TAG, String.format("saveWayPointEdit save done cost %s milliscond.", (System.currentTimeMillis() - time)));
	}

	/**
	 * Runs on the main thread and carries out the save thread's requests, chosen by WpeMsgType
	 * codes.
	 */
	protected class WayPointEditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg=" + msg);
			if (msg.what == WayPointEdit.WpeMsgType.SHOW_DIALOG) {
				loadingDialog.show();
			} else if (msg.what == WayPointEdit.WpeMsgType.CLOSE_DIALOG) {
				saveButton.setClickable(true);
				LoadingDialogUtil.dismiss(loadingDialog);
			} else if (msg.what == WayPointEdit.WpeMsgType.FINISH_ACTIVITY) {
				saveButton.setClickable(true);
				LoadingDialogUtil.dismiss(loadingDialog);
				UiSwitchUtil.finish(activity);
			} else if (msg.what == WayPointEdit.WpeMsgType.JUMP_TO_WAY_RECORD_SHOW) {
				saveButton.setClickable(true);
				WayRecordShow.jumpToWayRecordShow(WayPointEdit.this, true);//回至录制
				LoadingDialogUtil.dismiss(loadingDialog);
			} else if (msg.what == WayPointEdit.WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT) {
				// An empty uuid is sent when the edited point belongs to the current recording
				// rather than a stored route.
				EventNotifyUtil.notifyWayPointUpdateEvent(wayEdit != null ? wayEdit.getUuid() : "");
			} else if (msg.what == WayPointEdit.WpeMsgType.SHOW_TOAST) {
				ToastUtil.show(activity, String.valueOf(msg.obj));
			}
		}
	}

	/**
	 * Message codes shared by the save thread and WayPointEditHandler.
	 */
	private static class WpeMsgType {
		public static final int SHOW_DIALOG = 0;
		public static final int CLOSE_DIALOG = 1;
		public static final int FINISH_ACTIVITY = 2;
		public static final int JUMP_TO_WAY_RECORD_SHOW = 3;
		public static final int NOTIFY_WAY_POINT_UPDATE_EVENT = 4;
		public static final int SHOW_TOAST = 5;
	}

	/**
	 * Deletes the recording, releases the player, disables playback and clears AUDIO_FILE. For a
	 * point of a stored route it also clears that entry's audio and saves a new local version at
	 * once, without waiting for save. Other cases only log. Any exception is logged.
	 */
	private void deleteAudioFile() {
		try {
			File f = new File(recordFileName);
			if (f.exists()) {
				f.delete();
				if (mp3AudioPlayer != null) {
					mp3AudioPlayer.releaseMediaPlayer();
				}
			}
			UiUtils.enableBtn(wayPointEditLlPlayButton, false);
			WayPointConstants.AUDIO_FILE = null;
			if (wayPointEdit != null) {
				if (wayEdit != null) {
					int idx = WayEditAndShowConstants.getWayPointShowingIdx(wayEdit.getWayPointList(), wayPointEdit);
					if (idx >= 0) {
						WayPointManager wp = wayEdit.getWayPointList().get(idx);
						if (wp != null) {
							wp.setAudio(WayPointConstants.AUDIO_FILE);
							Log.i(TAG, String.format("AUDIO_FILE=%s", wp.getAudio()));
							wayEdit.getWayPointList().set(idx, wp);
							wayEdit.saveNewLocalVersion(activity);
							wpeHandler.sendEmptyMessage(WayPointEdit.WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
						}
					} else {
						Log.e(TAG, String.format("删除录音，获取路点信息失败 idx=%s", idx));
					}
				} else {
					Log.e(TAG, String.format("删除录音，当前正在编辑的线路信息为空"));
				}
			} else {
				Log.e(TAG, String.format("删除录音，当前正在编辑的路点信息为空"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Lets the background save thread request a toast, which is then shown on the main thread.
	 */
	private void sendShowToastMsg(String toast) {
		Message msg = new Message();
		msg.what = WpeMsgType.SHOW_TOAST;
		msg.obj = toast;
		wpeHandler.sendMessage(msg);
	}

	/**
	 * Sets the player's path on every click, because recordFileName is set after the player is
	 * created.
	 */
	public class StartPlayListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(TAG, String.format("StartPlayListener recordFileName=%s", recordFileName));
			mp3AudioPlayer.setAudioPath(recordFileName);
			mp3AudioPlayer.doClick();
		}
	}

	/**
	 * Puts StartPlayListener back on the play control, cancels any audioPlayer task and releases
	 * any MediaPlayer, nulling both so they are not reused.
	 */
	private class StopPlayListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 置换 播放图标
			wayPointEditLlPlayButton.setOnClickListener(new StartPlayListener());
			// 取消播放
			if (audioPlayer != null) {
				audioPlayer.cancel(false);
				audioPlayer = null;
			}
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

}

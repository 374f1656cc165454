/*
 * Activity that edits one way point: a square photo the user can draw on, a set of selectable
 * tags, a text comment and an optional voice recording. initData chooses one of three modes from
 * static hand-off fields and loads the point's values into the static WayPointConstants fields,
 * which saveWayPoint reads back when saving. Tag state is kept as two structures: tagsName, a list
 * that always ends with the "+" add button, and checkedTags, a set of indices into that list; the
 * preview strip is rebuilt from both. Saving runs on a worker thread and hands every UI step
 * (closing the dialog, finishing, navigating, notifying listeners) to WayPointEditHandler as
 * message codes.
 */
package com.duowan.android.xianlu.biz.way;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.processer.MP3RECAsyncTask;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.lib.fallslayout.FallsLayout;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.lib.pullpanel.PullBottomPanel;
import com.duowan.android.xianlu.lib.selecttime.ScreenInfo;
import com.duowan.android.xianlu.ui.widget.DrawImageView;
import com.duowan.android.xianlu.ui.widget.button.DrawableCenterTextView;
import com.duowan.android.xianlu.util.AudioAuthorRequest;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 路点编辑
 * 
 */
@SuppressWarnings("ALL")
public class WayPointEditor extends BaseActivity {

	private static final String TAG = WayPointEditor.class.getSimpleName();
	
	private Activity mContext;
	private LayoutInflater inflater;
	private RelativeLayout mCancelButton;
	private RelativeLayout mSaveButton;
	private RelativeLayout mPreview;
	private TextView mPreviewText;
	private TextView mPreviewTextMsg;
	private TextView mPreviewAllText;
	private RelativeLayout mPreviewMsgLayout;
	private ImageView volumeView;

	private Button mBottomTagsBtn;
	private View mBottomTagsBtnLine;
	private Button mBottomMsgBtn;
	private View mBottomMsgBtnLine;
	private Button mBottomDrawBtn;
	private View mBottomDrawBtnLine;
	private View mBottomTagsBtnHit;
	private View mBottomMsgBtnHit;
	private View mBottomDrawBtnHit;

	private String cameraPhotoPath;
	private static final String addButtonText = "+";
	private static final String splitChar = ",";
	/**
	 * Tag labels shown in the falls layout, in display order; after initTagsData the last entry is
	 * always addButtonText, and the add and delete paths keep it last.
	 */
	private List<String> tagsName = new ArrayList<String>();
	/**
	 * Indices into tagsName, not tag names, so any insert or remove in tagsName must shift these
	 * indices too (see delTagFromTagsNameList).
	 */
	private Set<Integer> checkedTags = new HashSet<Integer>();
	/**
	 * Comment text captured when the comment editor opens, so that its cancel button can put the
	 * text back.
	 */
	private String commentTextOld;
	/**
	 * True while the full-text preview overlay is open; only showAllPreviewText changes it, and
	 * displayPreviewText checks it to keep the collapsed preview empty.
	 */
	private boolean PreViewIsMax = false;
	private WayManager wayObj = null;
	private WayPointManager wayPointObj = null;
	private boolean isAudioMicDisabled = false;
	private boolean isAudioMicChecked = false; // 只检测一遍

	private RelativeLayout mPhotoLayout;
	private RelativeLayout.LayoutParams mPhotoLayoutParam;
	private RelativeLayout mTagsLayout;
	private PullBottomPanel mTagsPanel;
	private int tagsLayoutMinHeight; //大小可调
	private int tagsLayoutMaxHeight;
	private RelativeLayout mDrawLayout;
	private RelativeLayout mMsgDrawLayout;
	private RelativeLayout.LayoutParams mMsgDrawLayoutParam;
	private RelativeLayout mMsgLayout;
	private RelativeLayout mPreviewMax;
	private RelativeLayout mMsgTextLayout;
	private int screenWidth;
	private int screenHeight;

	private EditText mCommentsBox;
	private Button mCommentsSaveButton;
	private Button mCommentsCancelButton;
	private ImageView mWayComments;

	private ImageView mUndoButton;
	private ImageView mRedoButton;
	private DrawImageView mPhotoImageView;
	private TagFallsLayout mFallsLayout;
	private WayPointEditorTagAdapter tagAdapter;

	private DrawableCenterTextView mRecordBtn;
	private RelativeLayout mAudioPlayLayout;
	private WayShowAtyAudioPlayer mp3AudioPlayer;
	private RelativeLayout mDrawGuide;
	private RelativeLayout mLabelGuide;
	
	/**
	 * Message codes posted to wpeHandler, so that work started on the save thread or in onDestroy
	 * reaches the UI through the handler's thread.
	 */
	private static class WpeMsgType {
		public static final int SHOW_DIALOG = 0;
		public static final int CLOSE_DIALOG = 1;
		public static final int FINISH_ACTIVITY = 2;
		public static final int JUMP_TO_WAY_RECORD_SHOW = 3;
		public static final int NOTIFY_WAY_POINT_UPDATE_EVENT = 4;
		public static final int SHOW_TOAST = 5;
    }
	
	/** 编辑点的类型 */
	private int editorType; //0 创建，1 更新当前记录中的路点，2 编辑已有线路的路点

	private LoadingDialog loadingDialog;
	/**
	 * Created at the end of onCreate on the UI thread, so its messages are handled on that thread;
	 * saveWayPoint, deleteAudioFile and onDestroy all post to it and depend on it already
	 * existing.
	 */
	private WayPointEditHandler wpeHandler;

	/**
	 * Holds the recording task only while the record button is pressed; it is stopped and cleared
	 * on release and again in onDestroy.
	 */
	private MP3RECAsyncTask audioRecorder;

	/**
	 * The order of steps matters: initCompoment computes tagsLayoutMinHeight before
	 * onTagViewCreate uses it, and onTagViewCreate creates tagAdapter before initData fills it
	 * through initTagsData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waypoint_editor);
		super.initBase();
		inflater = LayoutInflater.from(this);
		cameraPhotoPath = getIntent().getStringExtra("path");

		initCompoment();

		/*** 获取类型对应的tags **/
		onTagViewCreate(savedInstanceState);

		/*** 获取类型对应的audio view **/
		onAudioViewCreate(savedInstanceState);

		initClickEvent();

		initData(savedInstanceState);

		// 恢复上次选中的底部标签页
		String prevSelIdx = UserUtil.fetchData("WAY_POINT_EDITOR_BOTTOM_WHITCH_TAB");
		// Restores the bottom tab saved by changeBottomBtnState; a value that fails to parse is
		// ignored and leaves the tags tab that initCompoment pre-selected, and tab 2 shows no
		// guide.
		if (StringUtil.isNotEmpty(prevSelIdx)) {
			try {
				int idx = Integer.parseInt(prevSelIdx);
				changeBottomBtnState(idx);
				if(idx == 1) {
					showLabelGuide();
				} else if(idx == 3) {
					showDrawGuide();
				}
			} catch (Exception e) {
			}
		} else {
			showLabelGuide();
		}
		
		wpeHandler = new WayPointEditHandler();
	}

	/**
	 * 关联控件
	 */
	private void initCompoment() {
		// Reads the screen size once. Both the square photo area and the panel heights below are
		// derived from it.
		mContext = this;
		ScreenInfo screenInfo = new ScreenInfo(mContext);
		screenWidth = screenInfo.getWidth();
		screenHeight = screenInfo.getHeight();
		int statusBarH = screenInfo.getStatusBarHeight(); //状态栏高度
		
		// The panel fills what is left below the square photo. Example with height 1920, width
		// 1080, status bar 60 and density 3: 80dp is 240 and 40dp is 120, so 1920 - 1080 - 60 -
		// 240 + 120 = 660 px.
		tagsLayoutMinHeight = screenHeight - screenWidth - statusBarH - Utils.dip2px(mContext, 80f) + Utils.dip2px(mContext, 40f);  //40标签栏区域高度
		tagsLayoutMaxHeight = Utils.dip2px(mContext, 370f);
		
		mCancelButton = (RelativeLayout) findViewById(R.id.cancelButton);
		mSaveButton = (RelativeLayout) findViewById(R.id.saveButton);

		mCommentsSaveButton = (Button)findViewById(R.id.commentsSaveButton);
		mCommentsCancelButton = (Button)findViewById(R.id.commentsCancelButton);

		mUndoButton = (ImageView) findViewById(R.id.undoButton);
		mRedoButton = (ImageView) findViewById(R.id.redoButton);

		mPhotoImageView = (DrawImageView) findViewById(R.id.photoImageView);
		mTagsLayout = (RelativeLayout) findViewById(R.id.tagsLayout);
		mMsgLayout = (RelativeLayout) findViewById(R.id.msgLayout);
		mDrawLayout = (RelativeLayout) findViewById(R.id.drawLayout);
		mMsgDrawLayout = (RelativeLayout) findViewById(R.id.msgDrawLayout);
		mMsgTextLayout = (RelativeLayout) findViewById(R.id.msgTextLayout);
		mPreviewMsgLayout = (RelativeLayout) findViewById(R.id.previewMsgLayout);
		mWayComments = (ImageView) findViewById(R.id.wayComments);
		mCommentsBox = (EditText)findViewById(R.id.commentsBox);
		mDrawGuide = (RelativeLayout) findViewById(R.id.drawguide);
		mLabelGuide = (RelativeLayout) findViewById(R.id.labelguide);

		mBottomTagsBtn = (Button)findViewById(R.id.bottomTagsBtn);
		mBottomTagsBtn.setSelected(true);
		mBottomTagsBtnLine = findViewById(R.id.bottomTagsBtnLine);
		mBottomTagsBtnLine.setSelected(true);
		mBottomMsgBtn = (Button)findViewById(R.id.bottomMsgBtn);
		mBottomMsgBtnLine = findViewById(R.id.bottomMsgBtnLine);
		mBottomDrawBtn = (Button)findViewById(R.id.bottomDrawBtn);
		mBottomDrawBtnLine = findViewById(R.id.bottomDrawBtnLine);
		mBottomTagsBtnHit = this.findViewById(R.id.bottomTagsBtnHit);
		mBottomMsgBtnHit = this.findViewById(R.id.bottomMsgBtnHit);
		mBottomDrawBtnHit = this.findViewById(R.id.bottomDrawBtnHit);

		mPreviewText = (TextView) findViewById(R.id.previewText);
		mPreviewAllText = (TextView)findViewById(R.id.previewAllText);
		mPreviewTextMsg = (TextView)findViewById(R.id.previewTextMsg);
		mPreview = (RelativeLayout) findViewById(R.id.preview);
		mPreviewMax = (RelativeLayout) findViewById(R.id.previewMax);
		mFallsLayout = (TagFallsLayout) findViewById(R.id.label_fallslayout);
		
		mPhotoLayout = (RelativeLayout) findViewById(R.id.photoLayout);
		mPhotoLayoutParam = (RelativeLayout.LayoutParams) mPhotoLayout.getLayoutParams();
		// Makes the photo area square: its height is set to the screen width, matching the size
		// later passed to initDraw.
		mPhotoLayoutParam.height = screenWidth;
		mPhotoLayout.setLayoutParams(mPhotoLayoutParam);
		
		mMsgDrawLayoutParam = (RelativeLayout.LayoutParams) mMsgDrawLayout.getLayoutParams();
		// The message and draw panel starts at the same minimum height as the tag panel.
		mMsgDrawLayoutParam.height = tagsLayoutMinHeight;
		mMsgDrawLayout.setLayoutParams(mMsgDrawLayoutParam);
		
		// The image view reports undo and redo availability through numeric keys. The key goes
		// through String.valueOf and parseInt, so a key that is not numeric would throw here.
		mPhotoImageView.setCallback(new GeneralCallBack() {
			
			@Override
			public void callback(Object callBackkey) {
				// 1/2 撤销不可用/可用，3/4 重做不可用/可用
				switch (Integer.parseInt(String.valueOf(callBackkey)))
				{
				case 1:
				    mUndoButton.setEnabled(false);
					break;
				case 2:
				    mUndoButton.setEnabled(true);
					break;
				case 3:
                    mRedoButton.setEnabled(false);
                    break;
                case 4:
                    mRedoButton.setEnabled(true);
                    break;
				default:
					break;
				}
				
			}
		});
	}

	/**
	 * 添加事件响应
	 */
	private void initClickEvent() {
		// 取消按钮
		mCancelButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				mContext.finish();
			}
		});

		// 保存按钮
		mSaveButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				// The loading dialog is shown on the UI thread first. saveWayPoint then runs off
				// that thread and closes the dialog or finishes the activity only through
				// wpeHandler messages.
				loadingDialog = LoadingDialogUtil.show(mContext, "正在保存...", Utils.dip2px(mContext, 70f), false);
				
				new Thread(){
					@Override
					public void run() {
						if(!saveWayPoint()) {
							ToastUtil.show(mContext, "无法保存！");
						}
					};
				}.start();
				

			}
		});

		// 预览
		mPreview.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				// The preview strip and the message-tab preview share one toggle;
				// showAllPreviewText itself refuses to expand text shorter than three lines.
				if (PreViewIsMax) {
					showAllPreviewText(false);
				} else {
					showAllPreviewText(true);
				}
			}
		});

		// 次级工具条预览
		mPreviewMsgLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void noDoubleClick(View v) {
				if (PreViewIsMax) {
					showAllPreviewText(false);
				} else {
					showAllPreviewText(true);
				}
			}
		});

		// 预览点击 收起
		mPreviewAllText.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				showAllPreviewText(false);
			}
		});

		// 标签
		mBottomTagsBtnHit.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				changeBottomBtnState(1);
			}
		});

		// 文字按钮
		mBottomMsgBtnHit.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				changeBottomBtnState(2);

				// 录音权限检测结果回调
				GeneralCallBack audioAuthorConfirmCallBack = new GeneralCallBack() {
					@Override
					public void callback(Object param) {
						boolean isEnableAudioInput = (Boolean)param;
						if(!isEnableAudioInput) {
							isAudioMicDisabled = true;
							mRecordBtn.setEnabled(false);
						} else 
						{
		            		// The file name uses a random integer from 0 to 99,999,999; for
		            		// example, Math.random() of 0.12345678 gives
		            		// "audio/AUDIO_FILE_12345678.mp3", which is then placed under the way
		            		// cache directory.
		            		if(StringUtil.isEmpty(recordFileName)) {
		            			//获取随机数
		            			recordFileName = "audio/AUDIO_FILE_"+(int)(Math.random()*100000000)+".mp3";
		            			recordFileName = FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), recordFileName);
		            		}
						}
						
					}
				};
				
				// The permission check runs at most once per activity instance: the flag is set
				// right after the task starts, before its result arrives.
				if(!isAudioMicChecked) {
					AudioAuthorRequest audioAuthorChecker = new AudioAuthorRequest();
					audioAuthorChecker.setCallBack(audioAuthorConfirmCallBack);
					audioAuthorChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					isAudioMicChecked = true;
				}
				
			}
		});

		// 绘制按钮
		mBottomDrawBtnHit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void noDoubleClick(View v) {
				changeBottomBtnState(3);
			}
		});

		mUndoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPhotoImageView.undo();
            }
        });
		mRedoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPhotoImageView.redo();
            }
        });

		mWayComments.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void noDoubleClick(View v) {
				// Snapshot taken before editing so that the cancel button can restore the text.
				commentTextOld = mCommentsBox.getText().toString();
				mMsgTextLayout.setVisibility(View.VISIBLE);

				mCommentsBox.requestFocus();

				// Moves the cursor to the end of the existing text. The soft keyboard is then
				// requested 100 ms later from a Timer thread, after the comment layout has become
				// visible.
				if (StringUtil.isNotEmpty(mCommentsBox.getText().toString()))
					mCommentsBox.setSelection(mCommentsBox.getText().toString().length());

				// 延迟弹出软键盘
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						((InputMethodManager) mCommentsBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(mCommentsBox, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 100L);
			}
		});

		mCommentsSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The save button only updates the preview and closes the editor; the comment is
				// written to the way point later, in saveWayPoint.
				displayPreviewText();

				((InputMethodManager) mCommentsBox.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCommentsBox.getWindowToken(), 0);
				mMsgTextLayout.setVisibility(View.GONE);
			}
		});

		mCommentsCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentsBox.setText(commentTextOld);

				((InputMethodManager) mCommentsBox.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCommentsBox.getWindowToken(), 0);
				mMsgTextLayout.setVisibility(View.GONE);

			}
		});

		mCommentsBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for the Enter key (code 66) on ACTION_UP (1); all other keys
				// pass through to the EditText.
				boolean flag = false;

				// 回车键抬起时收起键盘并更新预览
				if ((keyCode == 66) && (event.getAction() == 1)) {
					((InputMethodManager) mCommentsBox.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCommentsBox.getWindowToken(), 0);
					displayPreviewText();

					flag = true;
				}
				return flag;
			}
		});
		
		mDrawGuide.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Storing false makes showDrawGuide hide this guide from then on; showLabelGuide
				// uses the same pattern with its own key.
				UserUtil.storeData("firstDirectGuide", false);
				mDrawGuide.setVisibility(View.GONE);
			}
		});
		
		mLabelGuide.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserUtil.storeData("firstLabelGuide", false);
				mLabelGuide.setVisibility(View.GONE);
			}
		});

	}

	// 录音属性
	private boolean hasReRecordAudio;
	/**
	 * hasReRecordAudio is set on every release of the record button. Together with hasSaveWayPoint
	 * it decides whether onDestroy stores the recording without a full save.
	 */
	private boolean hasSaveWayPoint = true;
	private String recordFileName = null; // 录音文件的全路径名
	private boolean hasRadioFile = false; // 是否有录音文件

	/**
	 * Sets up the pull-up tag panel and the tag grid. A tap on the last cell opens the add dialog,
	 * a tap on any other cell toggles its selection, and a long press on any cell after position 0
	 * asks to delete that tag.
	 */
	public void onTagViewCreate(Bundle savedInstanceState) {
		mTagsPanel = (PullBottomPanel) findViewById(R.id.tagsPanel);
		// The panel can be dragged between the computed minimum height and a fixed maximum of
		// 370dp.
		mTagsPanel.setPanelHeight(tagsLayoutMinHeight, tagsLayoutMaxHeight);
		mTagsPanel.setCallback(new GeneralCallBack() {
			
			@Override
			public void callback(Object callBackkey) {
				switch (Integer.parseInt(String.valueOf(callBackkey)))
				{
				case 1:
					// 面板滑动时收起完整预览
					showAllPreviewText(false);
			        break;

				default:
					break;
				}
				
			}
		});

		tagAdapter = new WayPointEditorTagAdapter(tagsName, mContext, inflater, mFallsLayout,
				addButtonText);

		mFallsLayout.setAdapter(tagAdapter);
		mFallsLayout.setOnTagClickListener(new TagFallsLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FallsLayout parent) {

				// The last cell is always the "+" entry that initTagsData and addTagToTagsNameList
				// keep at the end, so tapping it opens the add dialog instead of selecting it.
				if (position == tagAdapter.getCount() - 1) {
					popTagAddDialog(); // 弹出对话框
				} else {
					// The selection set is taken from the layout after each toggle, then the
					// preview is rebuilt from the new indices.
					checkedTags = mFallsLayout.getSelectedList();
					displayPreviewText();					 
				}
				return true;
			}
		});

		mFallsLayout.setOnTagPressListener(new TagFallsLayout.OnTagPressListener() {

			/* 删除标签 */
			@Override
			public boolean onTagPress(View view, int position, FallsLayout parent) {

				boolean mInterceptFlag = false;

				// Position 0 cannot be deleted by long press; returning false for it leaves the
				// press to default handling.
				if (position > 0) {
					popTagDelDialog(position);

					mInterceptFlag = true;
				}

				return mInterceptFlag;
			}
		});
	}

	/**
	 * Wires press-and-hold recording to the record button and tap-to-play or long-press-to-delete
	 * to the play area.
	 */
	public void onAudioViewCreate(Bundle savedInstanceState) {
		volumeView = (ImageView) findViewById(R.id.volume);
		volumeView.setVisibility(View.GONE);
		
		mRecordBtn = (DrawableCenterTextView) findViewById(R.id.recordButton);
		mRecordBtn.setEnabled(true);
		mRecordBtn.setActivated(false);

		mRecordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The listener returns true in every branch, so it consumes all touch events on
				// the button.
				if (isAudioMicDisabled) { // 无录音权限需要提示
					ToastUtil.show(mContext, "需要录音权限才能添加语音");
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRecordBtn.setText("松开结束说话");
					mRecordBtn.setActivated(true);
					
					volumeView.setVisibility(View.VISIBLE);
					
            		// Same lazy path reservation as in the permission callback, so recording works
            		// even if that callback has not filled recordFileName. Each press records to
            		// that same path.
            		if(StringUtil.isEmpty(recordFileName)) {
            			//获取随机数
            			recordFileName = "audio/AUDIO_FILE_"+(int)(Math.random()*100000000)+".mp3";
            			recordFileName = FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), recordFileName);
            		}
            		
            		audioRecorder = new MP3RECAsyncTask(recordFileName, volumeView);
					audioRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Both release and cancel stop recording, so a finger sliding off the button
					// still ends the recording.
					hasReRecordAudio = true;
					mRecordBtn.setText("按住语音留言");
					mRecordBtn.setActivated(false);
					
					// 停止录音
					if (audioRecorder != null) {
						audioRecorder.stop();
						audioRecorder = null;
					}
					resetVolume();
					
					// The play area becomes enabled only if the file just written is larger than
					// 1000 bytes.
					showPlayBtnLayout(); // 根据录音文件更新播放按钮
					
					break;
				default:
					break;
				}

				return true;
			}
		});

		mAudioPlayLayout = (RelativeLayout) findViewById(R.id.audioPlayLayout);
		// The player gets whatever recordFileName holds now, possibly null; StartPlayListener sets
		// the current path again before every play.
		mp3AudioPlayer = new WayShowAtyAudioPlayer(this, recordFileName);

		// Playback stays disabled until showPlayBtnLayout finds a recording large enough to keep.
		UiUtils.enableBtn(mAudioPlayLayout, false);

		mAudioPlayLayout.setOnClickListener(new StartPlayListener());
		mAudioPlayLayout.setLongClickable(true);
		mAudioPlayLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("HandlerLeak")
            @Override
			public boolean onLongClick(View v) {
				DialogUtil.confirm(mContext, "提示", "确定删除录音？",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// A message with what equal to 1 is treated as the user confirming the
							// dialog; any other value keeps the file.
							if (msg.what == 1) {
								deleteAudioFile();
							}
						}
					});
				return true;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(Bundle savedInstanceState) {
		// The point to edit is handed over through a static field and is cleared right after it is
		// read, so a later editor does not pick up the same point; WayPointConstants is then reset
		// before it is filled again.
		wayPointObj = WayEditAndShowConstants.WAYPOINT_EDIT;
		WayEditAndShowConstants.WAYPOINT_EDIT = null;
		WayPointConstants.clear();

		// Mode 2 (point of an existing way, identified by WAY_EDIT_UUID) also loads that way and
		// reuses the point's audio path. Mode 1 edits a point of the recording in progress. Mode 0
		// creates a new point.
		if(wayPointObj != null && (WayEditAndShowConstants.WAY_EDIT_UUID != null)) {
			editorType = 2;
			wayObj = WayApi.queryLocalWayInfoByUuid(WayEditAndShowConstants.WAY_EDIT_UUID);
			recordFileName = wayPointObj.getAudio();
		} else if(wayPointObj != null && (WayEditAndShowConstants.WAY_EDIT_UUID == null)) {
			editorType = 1;
		} else if(wayPointObj == null){
			editorType = 0;
		}
		else finish();

		// A new point takes the current location, when one is available, and the distance recorded
		// so far, truncated to int, e.g. 1234.9 becomes 1234; its image is the camera photo passed
		// in the intent.
		if(editorType == 0) {
			// 当前位置经纬度
			LocInfoManager locObj = WayConstants.getCurrenLocInfo();
			if(locObj != null) {
				WayPointConstants.LATITUDE = locObj.getLatitude();
				WayPointConstants.LONGITUDE = locObj.getLongitude();
			}

			// 路点距离 从记录起到当前的距离
			WayPointConstants.DISTANCE = (int) WayConstants.getRecordDistance();

			// 路点图片
			WayPointConstants.FRONT_IMG = cameraPhotoPath;
		} else {
			// An existing point supplies its coordinates, its first image only and its comment.
			WayPointConstants.LATITUDE = wayPointObj.getLatitude();
			WayPointConstants.LONGITUDE = wayPointObj.getLongitude();
				if(!ListUtil.isNullOrEmpty(wayPointObj.getImgs())) {
					WayPointConstants.FRONT_IMG = wayPointObj.getImgs().get(0);		
				}
			
			WayPointConstants.setWayPoint(wayPointObj);
			if(StringUtil.isNotEmpty(wayPointObj.getComments()))
				mCommentsBox.setText(wayPointObj.getComments());
			
		}

			// The photo is drawn into a square of screenWidth by screenWidth. Tags are loaded
			// before the preview is built because getPreviewText reads checkedTags.
			mPhotoImageView.initDraw(WayPointConstants.FRONT_IMG, screenWidth, screenWidth);
			initTagsData();
			displayPreviewText();
			
			// 更新aduio按钮
			showPlayBtnLayout(); //　动态改变播放器play btn状态

	}

	/*** 初始化标签 **/
	public void initTagsData() {
		// Builds tagsName from the tag list stored under "waypointEditorTags". When that store is
		// empty it is seeded from the bundled waypoint_tags.json, so the next open reads from
		// storage.
		String key = "waypointEditorTags";
		String tagsNames = UserUtil.fetchData(key);
		if (StringUtil.isEmpty(tagsNames)) { // 未取到 预设
			tagsNames = FileUtil.getFileContent(mContext, "waypoint_tags.json");
			UserUtil.storeData(key, tagsNames);
		}

		List<String> nums = JSON.parseObject(tagsNames, (new TypeReference<List<String>>() {
		}));
        if(!ListUtil.isNullOrEmpty(nums)){
		    for (String strone : nums) {
        	    tagsName.add(strone);
		    }
        }

        // 已设置的标签：不在列表中则追加到尾部，并设为选中
        if(WayPointConstants.SEL_TAGS_CODE != null) {
	    	// Tags already set on the point are selected. Tags not in the list are appended and
	    	// selected. Example: stored [A, B] and set [B, C] give tagsName [A, B, C, +] and
	    	// checkedTags {1, 2}.
	    	for(String strone : WayPointConstants.SEL_TAGS_CODE) {
	    		if(!StringUtil.isEmpty(strone)) {
	    			int idx=searchTagFromTagsList(strone, tagsName);
	    			if(idx<0) { //不在列表中
	    				tagsName.add(strone);
	    				checkedTags.add(tagsName.size() - 1);
	    			} else
	    				checkedTags.add(idx);
	    		}
	    	}
        }
		// The "+" add cell is appended last; its position is what the tap listener and
		// addTagToTagsNameList depend on.
		tagsName.add(addButtonText);

		tagAdapter.setSelectedList(checkedTags);
		tagAdapter.notifyDataChanged();
	}
	
	/**
	 * Returns -1 when the given list is empty; otherwise returns the first index in the tagsName
	 * field whose text equals strone, or -1 if none matches.
	 */
	public int searchTagFromTagsList(String strone, List<String> tagsNameList) {
		if(ListUtil.isNullOrEmpty(tagsNameList)) return -1;
		
		for (int idx=0; idx<tagsName.size(); idx++) {
			if(strone.equals(tagsName.get(idx))) return idx;
		}
		return -1;
	}

	/**
	 * While the full preview is open, the collapsed strip is left empty and only the full text and
	 * the message-tab copy are refreshed.
	 */
	public void displayPreviewText() {
		// 添加预览内容
		String previewStr = getPreviewText();
		if(!PreViewIsMax) mPreviewText.setText(previewStr);
		mPreviewAllText.setText(previewStr);
		mPreviewTextMsg.setText(previewStr);

		changeMPreviewBgr();
	}

	/*** 获取预览内容 **/
	public String getPreviewText() {
		// With no tags selected, the preview is just the comment, or "" if there is none.
		// Otherwise each selected tag except "+" becomes "#tag#," in the set's iteration order,
		// followed by the comment.
		String previewStr = "";
		String comments = mCommentsBox.getText().toString();

		if (checkedTags == null || checkedTags.isEmpty()) {
			if (StringUtil.isNotEmpty(comments)) {
				previewStr = comments;
			}
		} else {
			// select tags
			StringBuffer tagsAccent = new StringBuffer();
			for (Integer tag : checkedTags) {
				String tagValue = tagAdapter.getItem(tag);
				if (addButtonText.equals(tagValue)) {
					continue;
				}
				tagsAccent.append("#");
				tagsAccent.append(tagValue);
				tagsAccent.append("#");
				tagsAccent.append(splitChar);
			}

			String tagMsg = tagsAccent.toString();
			// Without a comment, the trailing comma is cut. Example: tags A and B with comment
			// "hi" give "#A#,#B#,hi"; without the comment they give "#A#,#B#".
			if (StringUtils.isEmpty(comments) && StringUtils.isNotEmpty(tagMsg.toString())) {
				previewStr = tagMsg.substring(0, tagMsg.length() - 1);
			} else {
				previewStr = tagMsg + comments;
			}
		}
		return previewStr;
	}

	/*** 展开或收起完整预览 **/
	private void showAllPreviewText(boolean flag) {

		// Expanding is skipped when the collapsed text fits in fewer than three lines or is
		// already expanded. Collapsing is skipped when nothing is expanded. PreViewIsMax changes
		// only when one of these steps actually runs.
		if (flag) { // 显示完全，两行就不用显示了
			if (mPreviewText.getLineCount() < 3) {
				return;
			}
			// 如果已经显示完整的了就不再进行显示
			if (PreViewIsMax) {
				return;
			}

			// The collapsed copies are blanked while the overlay shows the full text, and the tag
			// panel is closed so it does not cover the overlay.
			mPreviewText.setText(""); // 预览置空
			mPreviewTextMsg.setText(""); 
			mPreviewMax.setVisibility(View.VISIBLE);
			// 关闭面板
			mTagsPanel.hide();
		} else {
			// 如果没有显示完整的就不进行关闭动作
			if (!PreViewIsMax) {
				return;
			}

			String previewStr = getPreviewText();
			mPreviewText.setText(previewStr);
			mPreviewTextMsg.setText(previewStr);
			mPreviewMax.setVisibility(View.GONE);
		}

		changeMPreviewBgr();

		this.PreViewIsMax = flag;
	}

	/*** 改变预览背景 **/
	private void changeMPreviewBgr() {

		// Each preview strip gets a transparent background when empty and a translucent one
		// otherwise, so an empty strip does not show a dark bar.
		if (mPreviewText != null) {
			if (StringUtil.isEmpty(mPreviewText.getText().toString())) { // 一旦内容为空，使背景色透明色
				mPreview.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			} else
				mPreview.setBackgroundColor(mContext.getResources().getColor(R.color.transparent40));
		}
		
		if(mPreviewTextMsg != null) {
			if (StringUtil.isEmpty(mPreviewTextMsg.getText().toString()))
				mPreviewMsgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			else
				mPreviewMsgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent40));
		}
	}

	/**
	 * 添加新的tag
	 */
	@SuppressLint("HandlerLeak")
    private void popTagAddDialog() {
		// The 8-character limit is checked on String.length(), which counts UTF-16 units.
		DialogUtil.input(mContext, "添加标签", "请输入标签（少于8个字）", "保存", "取消", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cancel and empty input are ignored, more than 8 characters is rejected with a
				// toast, and 1 to 8 characters are added to memory and storage.
				String tagName = "" + msg.obj;
				if (msg.what == DialogUtil.BUTTON_MSG_TYPE.OK && tagName.length() > 0) {
					if(tagName.length() > 8) {
						ToastUtil.show(mContext, "标签不超过8个字");
					} else {
					    addTagToTagsNameList(tagName); //添加到内存中
                        addTagToUSERKEY(tagName); // 添加到客户端
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
    private void popTagDelDialog(final int position) {
		// The name is read when the dialog opens, only for its message. On confirm the position is
		// checked against the list again and the name is read again, then the tag is removed from
		// storage first and from memory second.
		final String tagName = tagsName.get(position);
		DialogUtil.confirm(mContext, "提示", "确定删除标签:" + tagName + "？",
			"确定", "取消",
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1 && !ListUtil.isNullOrEmpty(tagsName) && position < tagsName.size()) {
						String tagName = tagsName.get(position);
						if (StringUtil.isNotEmpty(tagName)) {
							delTagFromUSERKEY(tagName);	
						}
						delTagFromTagsNameList(position);
						
					}
				}
		});
	}

	/*** 剔除相应位置元素 - 采取重新赋值 **/
	private boolean delTagFromTagsNameList(int pos) {
		// Removes the tag at pos and shifts the selection to match. Example: with selection {1, 3,
		// 4}, deleting 3 drops it and moves 4 to 3, giving {1, 3}. Returns false and changes
		// nothing when pos is past the end.
		boolean flag = false;

		if (!ListUtil.isNullOrEmpty(tagsName) && pos < tagsName.size()) {
			checkedTags = mFallsLayout.getSelectedList();
			tagsName.remove(pos);
			if (checkedTags == null || checkedTags.isEmpty()) {
				tagAdapter.notifyDataChanged();
			} else {
				Set<Integer> newCheckedTags = new HashSet<Integer>();
				for (Integer select : checkedTags) {
					if (select == pos) {
						// 被删除的标签不再选中
					} else if (select > pos) {// 大于 减一
						newCheckedTags.add(select - 1);
					} else {
						newCheckedTags.add(select);
					}
				}
				tagAdapter.setSelectedList(newCheckedTags);
				checkedTags = newCheckedTags;
			}
			
			displayPreviewText();// 重载预览
			flag = true;
		}

		return flag;
	}

	/*** 添加tags到已知标签列表和内存中 **/
	private boolean addTagToTagsNameList(String tagName) {
		// An existing name leaves everything unchanged and returns false. A new name is inserted
		// just before "+" and selected. Example: [A, B, +] plus C gives [A, B, C, +] with index 2
		// selected.
		boolean flag = false;
		if (tagsName.contains(tagName)) {
		} else {
			tagsName.remove(tagsName.size() - 1); // 移除原来最后的加号
			tagsName.add(tagName);
			tagsName.add(addButtonText);

			// 刷新数据
			tagAdapter.notifyDataChanged();
			// 设置选中
			checkedTags.add(tagsName.size() - 2);
			tagAdapter.setSelectedList(checkedTags);

			displayPreviewText();
			flag = true;
		}
		return flag;
	}

	/*** 添加tag到客户端 **/
	private void addTagToUSERKEY(String newtag) {
		// Reads the stored JSON list, or starts an empty list when nothing is stored, appends the
		// tag and writes the list back. Tags that exist only on the point are not in this list.
		String key = "waypointEditorTags";
		String tagsNames = UserUtil.fetchData(key);
		List<String> nums = new ArrayList<String>();
		if (StringUtil.isNotEmpty(tagsNames)) {
			nums = JSON.parseObject(tagsNames, (new TypeReference<List<String>>() {
			}));
		}

		nums.add(newtag);

		UserUtil.storeData(key, JSON.toJSONString(nums));
	}

	/*** 从客户端删除tag **/
	private void delTagFromUSERKEY(String delTag) {

		// Nothing is written when storage is empty. Otherwise only the first stored occurrence of
		// the name is removed.
		String key = "waypointEditorTags";
		String tagsNames = UserUtil.fetchData(key);
		List<String> nums = new ArrayList<String>();
		if (StringUtil.isNotEmpty(tagsNames)) {
			nums = JSON.parseObject(tagsNames, (new TypeReference<List<String>>() {
			}));
			
			try {
				// Exceptions from the removal are ignored, and the list is written back either
				// way.
				nums.remove(delTag);
			} catch (Exception e) {
			}
			UserUtil.storeData(key, JSON.toJSONString(nums));
		}
	}

	/*** 改变底部状态按钮 **/
	private void changeBottomBtnState(int index) {
		// Index 1 shows tags, 2 shows the comment and voice panel, 3 shows drawing. Only tab 3
		// allows drawing on the photo. The index is saved even when it matches no case, and
		// onCreate restores it.
		switch (index) {
		case 1: //标签
			showLabelGuide();
			mBottomTagsBtn.setSelected(true);
			mBottomMsgBtn.setSelected(false);
			mBottomDrawBtn.setSelected(false);

			mBottomTagsBtnLine.setSelected(true);
			mBottomMsgBtnLine.setSelected(false);
			mBottomDrawBtnLine.setSelected(false);

			mTagsLayout.setVisibility(View.VISIBLE);
			mMsgDrawLayout.setVisibility(View.GONE);
			// On the tags and message tabs the play area follows hasRadioFile. On the draw tab it
			// is disabled when a recording exists and otherwise left as it was.
			mPhotoImageView.setCanDraw(false);
			if (hasRadioFile)
				UiUtils.enableBtn(mAudioPlayLayout, true);// 有录音才去显示播放按钮
			else
				UiUtils.enableBtn(mAudioPlayLayout, false);
			break;
		case 2: //信息
			mBottomTagsBtn.setSelected(false);
			mBottomMsgBtn.setSelected(true);
			mBottomDrawBtn.setSelected(false);

			mBottomTagsBtnLine.setSelected(false);
			mBottomMsgBtnLine.setSelected(true);
			mBottomDrawBtnLine.setSelected(false);

			mTagsLayout.setVisibility(View.INVISIBLE);
			mMsgDrawLayout.setVisibility(View.VISIBLE);
			mPreviewMsgLayout.setVisibility(View.VISIBLE);
			mMsgLayout.setVisibility(View.VISIBLE);
			mDrawLayout.setVisibility(View.GONE);
			mPhotoImageView.setCanDraw(false);
			if (hasRadioFile)
				UiUtils.enableBtn(mAudioPlayLayout, true);
			else
				UiUtils.enableBtn(mAudioPlayLayout, false);
			
			// 关闭更多标签
			mTagsPanel.hide();

			break;
		case 3: //绘制
			showDrawGuide();
			showAllPreviewText(false);

			mBottomTagsBtn.setSelected(false);
			mBottomMsgBtn.setSelected(false);
			mBottomDrawBtn.setSelected(true);

			mBottomTagsBtnLine.setSelected(false);
			mBottomMsgBtnLine.setSelected(false);
			mBottomDrawBtnLine.setSelected(true);

			mTagsLayout.setVisibility(View.INVISIBLE);
			mMsgDrawLayout.setVisibility(View.VISIBLE);
			mPreviewMsgLayout.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.GONE);
			mDrawLayout.setVisibility(View.VISIBLE);
			mPhotoImageView.setCanDraw(true);

			if (hasRadioFile)
				UiUtils.enableBtn(mAudioPlayLayout, false);

			// 关闭更多标签
			mTagsPanel.hide();

			break;
		}
		// 记住当前选中的底部标签页
		UserUtil.storeData("WAY_POINT_EDITOR_BOTTOM_WHITCH_TAB", String.valueOf(index));
	}
	
	private void showDrawGuide() {
		// The second argument is the default when nothing is stored, so the guide shows until the
		// user dismisses it once.
		if(UserUtil.fetchData("firstDirectGuide", true)) {
			mDrawGuide.setVisibility(View.VISIBLE);
        } else {
        	mDrawGuide.setVisibility(View.GONE);
        }
	}
	
	private void showLabelGuide() {
		// Same rule as showDrawGuide, under its own key.
		if(UserUtil.fetchData("firstLabelGuide", true)) {
        	mLabelGuide.setVisibility(View.VISIBLE);
        } else {
        	mLabelGuide.setVisibility(View.GONE);
        }
	}

	/** 显示播放按钮 */
	private void showPlayBtnLayout() {
			// Uses the same 1000-byte limit as deleteShortAudioFile. With no path set, nothing
			// changes. If the play layout is null, a large file leaves hasRadioFile unchanged.
			if(StringUtils.isNotEmpty(recordFileName)) {
				if(FileUtil.fileSize(recordFileName) > 1000) {
					if (mAudioPlayLayout != null) {
						UiUtils.enableBtn(mAudioPlayLayout, true);
						hasRadioFile = true;
					}
				} else { //隐藏播放按钮
					UiUtils.enableBtn(mAudioPlayLayout, false);
					hasRadioFile = false;
				}
			}
	}

	/**
	 * 播放录音
	 */
	public class StartPlayListener implements View.OnClickListener {
		/**
		 * recordFileName may be assigned after the player was built, so the path is set again on
		 * every tap before play is toggled.
		 */
		@Override
		public void onClick(View v) {
			mp3AudioPlayer.setAudioPath(recordFileName);
			mp3AudioPlayer.doClick();

		}
	}

	/**
	 * 删除音频文件
	 */
	private void deleteAudioFile() {
		// Deletes the recording and disables playback. The path in recordFileName is kept, so the
		// next recording reuses it. Only when a way was loaded (mode 2) is the cleared audio
		// written into that way's point and saved locally; in the other modes it is only cleared
		// from WayPointConstants.
		try {
			File deleteFile = new File(recordFileName);
			if (deleteFile.exists()) {
				deleteFile.delete();
				if (mp3AudioPlayer != null) {
					mp3AudioPlayer.releaseMediaPlayer();
				}
				hasRadioFile = false;
			}
			UiUtils.enableBtn(mAudioPlayLayout, false);

			// 保存到缓存中
			WayPointConstants.AUDIO_FILE = null;
			
			if(wayPointObj == null) {
				Log.e(TAG, String.format("删除录音，当前正在编辑的路点信息为空"));
				return;
			}

			if(wayObj == null) {
				Log.e(TAG, String.format("删除录音，当前正在编辑的线路信息为空"));
				return;
			}
			// 获取路点在路点列表中的位置
			int idx = WayEditAndShowConstants.getWayPointShowingIdx(wayObj.getWayPointList(), wayPointObj);
			// The point is found by its position in the way's list, so the change is written back
			// at that same index.
			if (idx >= 0) { // 获取到idx 修改index位置的值
				WayPointManager curWayPointModify = wayObj.getWayPointList().get(idx);
				if (curWayPointModify != null) {
					// 重新设置
					curWayPointModify.setAudio(WayPointConstants.AUDIO_FILE);
					wayObj.getWayPointList().set(idx, curWayPointModify);
					// 只保存在本地
					wayObj.saveNewLocalVersion(mContext);
					
					// 通知路点更新
					wpeHandler.sendEmptyMessage(WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
				}
			} else {
				Log.e(TAG, String.format("删除录音，获取路点信息失败 idx=%s", idx));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
		}
	}
	
	/**
	 * Runs on the save thread. It stores the image, finds or creates the target point, copies
	 * location, distance, comment, image, tags and audio into it, saves it in the way the mode
	 * requires, and then posts messages for the UI work. Returns false only when an existing point
	 * cannot be found.
	 */
	private boolean saveWayPoint() {
		// 获取音频
		if(recordFileName != null && FileUtil.isExists(recordFileName))
			WayPointConstants.AUDIO_FILE = recordFileName;
		
		// 获取图片
		Bitmap bitmap = mPhotoImageView.getDrewBitmap();
		// 保存图片
		if(bitmap != null) {
			// A drawn bitmap is saved with a thumbnail whose size argument is 150, and the saved
			// path replaces the front image.
			String frontImgWildman = BitmapUtil.saveBitmapToWildman(bitmap, WayConstants.getUuid(mContext));
			BitmapUtil.saveThumbnail(bitmap, frontImgWildman, 150);
			WayPointConstants.FRONT_IMG = frontImgWildman;
		} else {
			// 没有绘制时，新建路点保存原图
			if(editorType == 0) {
				// With no drawing, only a new point saves its source photo; an edited point keeps
				// the FRONT_IMG path loaded in initData.
				String frontImgWildman = BitmapUtil.saveBitmapToWildman(mPhotoImageView.getSrcBitmap(), WayConstants.getUuid(mContext));
				BitmapUtil.saveThumbnail(mPhotoImageView.getSrcBitmap(), frontImgWildman, 150);
				WayPointConstants.FRONT_IMG = frontImgWildman;
			}
		}
		
		// The bitmap is recycled only after both the image and the thumbnail have been written
		// from it.
		if(bitmap != null) bitmap.recycle();

		WayPointManager currentWayPointModify = null;
		int idx = -1;
		// Modes 1 and 2 change the existing object at its list index. If the point cannot be
		// found, the dialog is closed and false is returned before anything is written.
		if(editorType == 1) {
			// 设置属性
			idx = WayEditAndShowConstants.getWayPointShowingIdx(WayConstants.getWayPointList(), wayPointObj);
			if(idx >= 0) { // 获取到idx 修改index位置的值
				currentWayPointModify = WayConstants.getWayPointList().get(idx);
			} else {
				wpeHandler.sendEmptyMessage(WpeMsgType.CLOSE_DIALOG);
				ToastUtil.show(mContext, "保存失败");
				return false;
			}
		} else if(editorType == 2) {
			// 设置属性
			idx = WayEditAndShowConstants.getWayPointShowingIdx(wayObj.getWayPointList(), wayPointObj);
			if(idx >= 0) { // 获取到idx 修改index位置的值
				currentWayPointModify = wayObj.getWayPointList().get(idx);
			} else {
				wpeHandler.sendEmptyMessage(WpeMsgType.CLOSE_DIALOG);
				ToastUtil.show(mContext, "保存失败");
				return false;
			}
		}else {
			currentWayPointModify = new WayPointManager();
		}

		// 设置属性
		currentWayPointModify.setLatitude(WayPointConstants.LATITUDE);
		currentWayPointModify.setLongitude(WayPointConstants.LONGITUDE);
		// A distance of 0 or less is not written, so an edited point keeps its stored distance.
		if(WayPointConstants.DISTANCE > 0)
			currentWayPointModify.setDistance(WayPointConstants.DISTANCE);

		// - 设置简述
		String comments = mCommentsBox.getText().toString();
		// An empty comment is saved as "", which clears any earlier comment.
		if(StringUtil.isNotEmpty(comments))
			currentWayPointModify.setComments(comments);
		else
			currentWayPointModify.setComments("");

		// 设置图片路径
		List<String> imgList = new ArrayList<String>();
		// The point always ends up with exactly one image, the front image.
		imgList.add(WayPointConstants.FRONT_IMG);
		currentWayPointModify.setImgs(imgList);

		// - 设置标签 checkTag是选中tag的index值
		List<String> selectedTagName = new ArrayList<String>();
		// Selected indices are turned into names, and the "+" entry is skipped.
		for (Integer tag : checkedTags){
			String tagName = tagAdapter.getItem(tag);
			if(!addButtonText.equals(tagName)) selectedTagName.add(tagName);
		}
		currentWayPointModify.setTags(selectedTagName);

		// - 设置语言文件-先查看文件的大小
		deleteShortAudioFile();
		// deleteShortAudioFile may set AUDIO_FILE back to null when the recording is 1000 bytes or
		// less, overriding the path set at the start.
		currentWayPointModify.setAudio(WayPointConstants.AUDIO_FILE);

		// A new point is added to the recording and the record view is opened. Mode 1 replaces the
		// point in the recording. Mode 2 replaces it in the loaded way, saves a local version and
		// updates the showing list at the same index.
		if(editorType == 0) {
			WayEditAndShowConstants.wayPointMarkerChange++;
			WayConstants.addWayPoint(mContext, currentWayPointModify);
	
			wpeHandler.sendEmptyMessage(WpeMsgType.JUMP_TO_WAY_RECORD_SHOW);
		} else if(editorType == 1) {
			// 保存到缓存中
			WayConstants.setWayPoint(mContext, idx, currentWayPointModify);
		} else if(editorType == 2){
			wayObj.getWayPointList().set(idx, currentWayPointModify);
			wayObj.saveNewLocalVersion(mContext);
			
			WayEditAndShowConstants.getWaypointShowingList().set(idx, currentWayPointModify);
		}
	
		// 通知路点更新
		wpeHandler.sendEmptyMessage(WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
		
		// 关闭页面
		wpeHandler.sendEmptyMessage(WpeMsgType.FINISH_ACTIVITY);
		
		// The notify and finish messages are queued in order after any jump message, so the
		// handler runs them in that sequence on the UI thread.
		hasSaveWayPoint = true;
		return true;
	}

	// 判断录音是否过短
	private void deleteShortAudioFile() {
		// Keeps a recording only if it is larger than 1000 bytes. For example, a 5000-byte file
		// becomes AUDIO_FILE, while an 800-byte file is deleted, the player is released and
		// AUDIO_FILE is set to null. With no path set, nothing changes.
		try{
			// 有录音才去保存
			if(!StringUtil.isEmpty(recordFileName)) {
				long len = FileUtil.fileSize(recordFileName);
				Log.i(TAG, String.format("deleteShortAudioFile recordFileName=%s, fileSize=%s", recordFileName, len));
				if (len > 1000) { // 大于1000字节才保留
					WayPointConstants.AUDIO_FILE = recordFileName;
				} else { // 音频文件过短，删除
					
					File deleteFile = new File(recordFileName);
					if (deleteFile.exists()) {
						deleteFile.delete();
						if (mp3AudioPlayer != null) {
							mp3AudioPlayer.releaseMediaPlayer();
						}
						hasRadioFile = false;
					}
					WayPointConstants.AUDIO_FILE = null;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	// 编辑已有线路时，将录音文件名保存到线路的本地版本中
	private void saveRecordFileNameToWayLocal(String audioFileName) {
		// AUDIO_FILE is always updated, but only mode 2 writes it into the loaded way and saves
		// locally. Any exception is ignored.
		try {
			WayPointConstants.AUDIO_FILE = audioFileName;
			
			
			if (editorType == 2) { // 在更新模式下
				// 获取路点在路点列表中的位置
				int idx = WayEditAndShowConstants.getWayPointShowingIdx(wayObj.getWayPointList(), wayPointObj);
				if (idx >= 0) { // 获取到idx 修改index位置的值
					WayPointManager curWayPointModify = wayObj.getWayPointList().get(idx);
					if (curWayPointModify != null) {
						// 重新设置
						curWayPointModify.setAudio(WayPointConstants.AUDIO_FILE);
						wayObj.getWayPointList().set(idx, curWayPointModify);
						// 只保存在本地
						wayObj.saveNewLocalVersion(mContext);
						
						// 通知路点更新
						wpeHandler.sendEmptyMessage(WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
					}
				}
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Sets the level image back to its lowest state and hides it, ready for the next press.
	 */
	private void resetVolume(){
		if (volumeView!=null) {
	    volumeView.setImageResource(R.drawable.volume0);
	    volumeView.setVisibility(View.GONE);
	}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player and the dialog, and stops a recording still in progress.
		super.onDestroy();
		
		if (mp3AudioPlayer != null) {
			mp3AudioPlayer.releaseMediaPlayer();
			mp3AudioPlayer = null;
		}
		
		LoadingDialogUtil.dismiss(loadingDialog);

		if (audioRecorder != null) {
			audioRecorder.stop();
			audioRecorder = null;
		}
	
		// 录音后未保存直接退出时，检查录音文件并保存到本地
		if (hasReRecordAudio && !hasSaveWayPoint) {
			// When a recording was made but no save happened, short files are discarded first,
			// then whatever AUDIO_FILE holds is written to the loaded way.
			deleteShortAudioFile();

			// 直接取audio属性，有可能该文件太短，保存在本地的是之前的或者空
			saveRecordFileNameToWayLocal(WayPointConstants.AUDIO_FILE);
			wpeHandler.sendEmptyMessage(WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT);
		}
		
		// bitmap 的释放
		if(mPhotoImageView != null) {
	        // The photo view's bitmaps are released last, after any audio handling.
	        mPhotoImageView.releaseBitmapObj();
		}
		
	}
	
	/**
	 * Runs on the UI thread that created it and performs the UI side of each WpeMsgType code.
	 * Every branch that ends a save also makes the save button clickable again.
	 */
	protected class WayPointEditHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg="+msg);
			// SHOW_DIALOG depends on loadingDialog having been created by the save click.
			if(msg.what == WpeMsgType.SHOW_DIALOG) {
				loadingDialog.show();
			} else if(msg.what == WpeMsgType.CLOSE_DIALOG) {
				mSaveButton.setClickable(true);
				LoadingDialogUtil.dismiss(loadingDialog);
			} else if(msg.what == WpeMsgType.FINISH_ACTIVITY) {
				mSaveButton.setClickable(true);
				LoadingDialogUtil.dismiss(loadingDialog);
				
				UiSwitchUtil.finish(mContext);
				
			} else if(msg.what == WpeMsgType.JUMP_TO_WAY_RECORD_SHOW) {
				mSaveButton.setClickable(true);
				WayRecordShow.jumpToWayRecordShow(WayPointEditor.this, true);
				LoadingDialogUtil.dismiss(loadingDialog);
			
			} else if(msg.what == WpeMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT) {
				// In modes 0 and 1 no way is loaded, so listeners are notified with an empty uuid.
				EventNotifyUtil.notifyWayPointUpdateEvent(wayObj != null ? wayObj.getUuid() : "");
			} else if(msg.what == WpeMsgType.SHOW_TOAST){
				ToastUtil.show(mContext, String.valueOf(msg.obj));
			}
		}
		
	}

}

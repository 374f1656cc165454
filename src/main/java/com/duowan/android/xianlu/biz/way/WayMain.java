/*
 * Fragment for the route-recording entry screen. Its record button opens WayRecordShow, and its
 * choice button opens the logged-in user's route list. On every resume it asks WayConstants
 * whether a recording is running. While one is, the choice layer is hidden, and the user is sent
 * straight to WayRecordShow unless isFromRecordShow is set. The two public static flags act as
 * one-shot markers: onResume clears whichever one it acts on.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.util.UserUtil;

public class WayMain extends BaseFragment {
	private static final String TAG = WayMain.class.getSimpleName();
	// 内容显示部分
	View choiceLayer;// 记录中 选择框 布局
	ImageView choiceButton;// 记录中 选择按钮
	ImageView recordButton;// 记录中 右边显示 按钮

	boolean isFirstLoc = true;
	LatLng currenPoint;
	LocInfoManager currenLocInfo;
	RadioGroup.OnCheckedChangeListener radioButtonListener;

	ImageButton zoomoutButton;
	ImageButton zoominButton;

	Button startButton;
	Button stopButton;
	ImageButton mapTypeButton;
	ImageButton reLocButton;

	Button uploadButton;
	Button myButton;
	Button wayLsButton;
	Button toRecordButton;
	Button requestLocButton;
	Vibrator vibrator;
	Button settingButton;
	AlertDialog.Builder askDialogBuilder;
	AlertDialog.Builder menuDialogBuilder;
	AlertDialog.Builder recordDialogBuilder;

	EditText ask;
	// 存储路径信息
	String infoFileName = "wayInfo.txt";
	String tempInfoFileName = "wayInfoTmp.txt";
	Activity ctx;

	public static boolean isFromRecordShow = false;
	public static boolean isFromWayShow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_way_main_ptr, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because choiceLayer comes from the
		// host activity's hierarchy and the buttons come from getView(). Both are only available
		// once the activity has been created.
		initBase();
		onCreate();
	}

	public void onCreate() {
		ctx = getActivity();
		// choiceLayer is searched in the activity, not in this fragment's own view.
		choiceLayer = ctx.findViewById(R.id.choiceLayer);
		initButtons();
	}

	private void initButtons() {
		recordButton = (ImageView) getView().findViewById(R.id.recordButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same false argument as the automatic jump in onResume.
				WayRecordShow.jumpToWayRecordShow(ctx, false);
			}
		});
		choiceButton = (ImageView) getView().findViewById(R.id.choiceButton);
		choiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiSwitchUtil.toMyWayList(getActivity(), 5,
						MyWayUtil.getParamMap(UserUtil.getLoginUid(), 3));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the state from WayConstants on each resume lets the layer follow recordings
		// started or stopped elsewhere.
		boolean isRecording = WayConstants.isStarted(ctx);
		if (isRecording) {
			choiceLayer.setVisibility(View.INVISIBLE);
		} else {
			choiceLayer.setVisibility(View.VISIBLE);
		}
		// isFromRecordShow is tested before isFromWayShow. When both are set, only
		// isFromRecordShow is cleared on this resume, and isFromWayShow waits for the next one.
		if (isRecording && !isFromRecordShow) {// 是否是录制中按钮 若是则考虑自动进入记录页面
			isFromRecordShow = false;
			WayRecordShow.jumpToWayRecordShow(ctx, false);// 记录中;
		} else if (isFromRecordShow) {
			isFromRecordShow = false;
		} else if (isFromWayShow) {
			isFromWayShow = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

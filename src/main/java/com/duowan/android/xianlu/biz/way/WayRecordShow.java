/*
 * Runs the route-recording map screen inside a host activity. It binds the buttons and map
 * widgets, starts and stops the shared location client together with a background task, and keeps
 * the visibility of the choice layer and map layout in line with the stored record state. The host
 * forwards lifecycle calls, Back, activity results and tab changes to it. init must run before any
 * tab change, and onCreate before onPause, onStop or onDestroy, because those use views and the
 * map without null checks. Record state is kept mostly in static holders read through WayConstants
 * and WayEditAndShowConstants, plus a few static flags here that outlive the screen. Most state
 * changes end in reInitUi, which redraws overlays, resets the start and pause button, and posts a
 * bus event saying whether the task is started.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.listenner.LocalConfig;
import com.duowan.android.xianlu.biz.way.listenner.MyLocationListenner;
import com.duowan.android.xianlu.biz.way.listenner.WayBgTask;
import com.duowan.android.xianlu.biz.way.listenner.WayNotifyMainViewInterface;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.TtsManager;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.biz.way.utils.GpsUtils;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.biz.way.utils.SystemManager;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图主ui
 */
public class WayRecordShow implements NoProguardInterface, WayNotifyMainViewInterface{
    private static final String TAG = WayRecordShow.class.getSimpleName();
    /**
     * Static and shared by every instance. It has a single worker thread, so jobs submitted by
     * reInitUiRunnable run one at a time, in the order they were submitted.
     */
    static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * When true, opening the route tab with no record started shows the choice layer instead of
     * recording. jumpToWayRecordShow clears it. _exit sets it again, and so does reInitUi when no
     * record is started.
     */
    private static boolean needChoiceLayer = true;
    private static boolean isOnWayShow = false;
    /**
     * Set when record is pressed with GPS off. onResume retries startRecordUi once GPS is on, and
     * keeps the flag while GPS stays off. Any start of a record clears it.
     */
    private static boolean tryToRecordStopOnGPSCheck = false;
    /**
     * Epoch milliseconds of the last accepted add-waypoint press. Because the field is static, the
     * 2-second window holds across instances of this screen.
     */
    private static long lastAddWaypointButtonTime = 0;

    /*从外部获取到的变量*/
    private Context ctx;
    /**
     * The same object as ctx, kept with its Activity type for findViewById and startActivity.
     */
    private Activity activity;
    /*本地的变量*/
    // UI相关
    BitmapDescriptor icon_st = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
    BitmapDescriptor icon_en = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
    //地图相关
    public  WayBgTask wayBgTask;
    private BaiduMap mBaiduMap;              //地图控制器
    private MapView mMapView;                   //地图
    LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;                //当前定位模式
    boolean isFirstLoc = true;// 是否首次定位
    private Vibrator vibrator;// 震动提醒
    /**
     * Registered with the application-wide location client in onCreate. It is released last in
     * onDestroy.
     */
    public MyLocationListenner myListener;
    // UI相关
    private ImageView recordButton;
    private ImageView startButton;
    private Button stopButton;
    //layer
    private ImageView choiceButton;
    private View bmapLayout;
    private View choiceLayer;
    private View exitButton;
    private ImageView moreButton;

    private ImageView addWaypointButton;

    private ImageView reLocButton;
    private ImageView mapTypeButton;
    private ImageView zoominButton;
    private ImageView zoomoutButton;
    private ImageView showallButton;
    private TextView pointButton;
    private ImageView mGpsLevel;
    private TextView textGps;
    private TextView distanceTop;
    private TextView textTop;
    private WayNotify wayNotify;

    /**
     * Local file of name=info lines. saveLocInf appends to it and showWay lists its titles.
     */
    private String infoFileName = "wayInfo.txt";
    private String tempInfoFileName = "wayInfoTmp.txt";

    /**
     * The marker click handler compares these by identity to choose which popup action to offer.
     */
    private Marker mMarkerA;
    private Marker mMarkerB;
    private Marker mMarkerC;
    private Marker mMarkerD;
    private InfoWindow mInfoWindow;

    private AlertDialog.Builder recordDialogBuilder;
    private AlertDialog.Builder askDialogBuilder;
    private AlertDialog.Builder menuDialogBuilder;
    private EditText ask;
    private Button hideButton;

    //实验ui
    private TextView kalman_par_dt;
    private TextView kalman_par_an;
    private TextView par_radius;
    private TextView kalman_par_thk;
    /**
     * True when onCreate found a record already started and restored it. While it is set,
     * onFinishWay skips its confirm dialog for a record long enough to save. The resume dialog's
     * callback clears it.
     */
    private boolean isReinited=false;

    private Handler reInitUiHandler = new Handler();
    /**
     * When posted to reInitUiHandler, it moves the addOldPointToWayOverlay(true) redraw onto the
     * single worker thread, off the UI thread.
     */
    private Runnable reInitUiRunnable = new Runnable() {
        @Override
        public void run() {
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    wayBgTask.addOldPointToWayOverlay(true);
                }
            });
        }
    };
    
    /**
     * Views are not looked up here. They are looked up in init and onCreate, so the activity's
     * layout must be set before either of those runs.
     */
    public WayRecordShow(Activity ctx) {
        this.ctx = ctx;
        this.activity = ctx;
    }

    /**
     * Looks up both containers and hides them straight away. Hiding also tells the pop list roll
     * view it may play. The hide button only hides the layout and leaves the record running.
     */
    public void init(){
        //容器
        choiceLayer = activity.findViewById(R.id.choiceLayer);
        bmapLayout = activity.findViewById(R.id.bmapLayout);
        hideMapLayout();
        ((Button) activity.findViewById(R.id.hide_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();

            }
        });

    }

    /**
     * Checking the route tab hands the selection back to the last other tab, or to the discover
     * tab if none has been seen. The route tab therefore never stays checked, and the map opens
     * over the current tab. check() may fire the group's listener before the overload below runs.
     */
    public boolean onCheckedChanged(RadioGroup radioGroup, int i) {
        if(i == R.id.a_main_tab_rb_way){
            if(lastCheckId==-1){
                radioGroup.check(R.id.a_main_tab_rb_discover);
            }
            else{
                radioGroup.check(lastCheckId);
            }
        }

        // i is still the route tab id here, so the overload shows the map even though the group
        // now displays another tab.
        return onCheckedChanged(i);
    }

    /**
     * -1 until a tab other than the route tab has been checked.
     */
    private int lastCheckId = -1;
    /**
     * Returns true only when the route tab was acted on. With needChoiceLayer true, GPS is not
     * checked: the choice layer shows, unless a record is already started, in which case recording
     * starts. With needChoiceLayer false, GPS must be on; otherwise the GPS alert shows and false
     * is returned.
     */
    public boolean onCheckedChanged(int i) {
        boolean handled = false;
        if(i == R.id.a_main_tab_rb_way){
            // Short-circuit: checkGps, and its alert, run only when needChoiceLayer is false.
            if(needChoiceLayer || checkGps(activity)) {
                if (!WayConstants.isStarted(activity) && needChoiceLayer) {
                    showChoiceLayout();
                }
                else {
                    startRecordUi();
                }
                handled= true;
            }
        }
        else{
            // Remembered so that checking the route tab can hand the selection back to this tab.
            lastCheckId = i;
            hideMapLayout();
        }
        return handled;
    }

    /**
     * Returns true only when the map layout was visible before the call, so Back can tell whether
     * closing the map consumed it.
     */
    public boolean hide(){
        boolean isChanged = false;
        if(isVisible()) isChanged= true;
        hideMapLayout();
        return isChanged;
    }
    /**
     * INVISIBLE rather than GONE keeps the map layout's space in the parent. Hiding tells the roll
     * view to play (true), and both show methods tell it to stop (false).
     */
    private void hideMapLayout(){
        choiceLayer.setVisibility(View.GONE);
        bmapLayout.setVisibility(View.INVISIBLE);

        setPopListRollViewAction(true);
    }
    private void showMapLayout(){
        choiceLayer.setVisibility(View.GONE);
        bmapLayout.setVisibility(View.VISIBLE);

        setPopListRollViewAction(false);
    }
    private void showChoiceLayout(){
        choiceLayer.setVisibility(View.VISIBLE);
        bmapLayout.setVisibility(View.VISIBLE);

        setPopListRollViewAction(false);
    }
    private void setPopListRollViewAction(boolean b) {
        Log.i(TAG, "POP_LIST_ROLLVIEW_ACTION called "+b);
        EventNotifyUtil.notifyPopListRollViewPlay(b);
    }

    @Override
    public boolean isVisible() {
        // Only the map layout counts. showChoiceLayout also makes the map layout visible, so an
        // open choice layer reads as visible too.
        return bmapLayout.getVisibility()==View.VISIBLE;
    }

    /**
     * The GPS retry flag is cleared first, so the next onResume cannot start recording a second
     * time. Location and task work start before the layout is shown, and reInitUi then sets the
     * buttons and overlays from the new state.
     */
    private void startRecordUi(){
        tryToRecordStopOnGPSCheck = false;
        startRecord();
        showMapLayout();
        reInitUi();
    }

    /**
     * Static entry point for other screens. needChoiceLayer is cleared before the GPS check, so
     * the flag stays cleared even when GPS is off and only the alert appears. isClear finishes the
     * calling activity after switching to the main activity.
     */
    public static void jumpToWayRecordShow(Activity activity, boolean isClear) {
        needChoiceLayer = false;
        if (checkGps(activity)) {
            MainActivity.getInstance().toFragment(1);
            UiSwitchUtil.toMainActivity(activity);
            if(isClear)activity.finish();
        }
    }

    /**
     * Returns at once, before the user answers the alert. False means GPS is off and an alert
     * offering the GPS settings page is showing. Callers read false as "do not start now".
     */
    private static boolean checkGps(final Activity ctx) {
        boolean isOk = true;
        if(!GpsUtils.isOpen(ctx)){
            isOk= false;
            UiUtils.alertBox(ctx, "开启GPS才能记录线路,请打开GPS定位功能", new CommonCallback() {
                @Override
                public void exec(Object o) {
                    boolean isSure = (Boolean) o;
                    if(isSure){
                        GpsUtils.openGPSpage(ctx);
                    }
                }
            });
        }
        return isOk;
    }

    public void onJumpResume(){
        if(wayBgTask != null) {
            wayBgTask.resumeWayRecordMark();
        }
    }
    /**
     * Resumes only the map view and skips the rest of onResume's work.
     */
    public void _onResume(){
        if (mMapView != null) mMapView.onResume();
    }

    /**
     * Runs when the host resumes: it resumes the notifier, map and task, retries a record that
     * waited for GPS, opens a pending finish dialog, redraws, and hides markers if the user turned
     * them off.
     */
    public void onResume() {
        Log.i(TAG, "onResume() called "+ WayEditAndShowConstants.isWayPointShow);
        if (wayNotify!=null)wayNotify.onResume();
        // Zero makes the next isAppOnForeground call query the system, because more than 3 seconds
        // have passed since epoch zero.
        lastSetAppOnForegroundStatus = 0;
        if (mMapView != null) mMapView.onResume();
        if (wayBgTask != null) wayBgTask.onResume();
        if (tryToRecordStopOnGPSCheck){
            tryToRecordStopOnGPSCheck = false;
            if (GpsUtils.isOpen(ctx)) {
                startRecordUi();
            } else {
                // GPS is still off, so the flag is kept and the next resume tries again.
                tryToRecordStopOnGPSCheck=true;
            }
        }
        // Another screen can set this flag to bring up the finish dialog on return. onFinishWay
        // clears it.
        if(WayEditAndShowConstants.isFinishIntent){
            onFinishWay();
        }
        reInitUi();
        // Markers are only hidden here. Showing them is left to the point button, so this does
        // nothing while the flag is on.
        if (!WayEditAndShowConstants.isWayPointShow) setMarksVisble(WayEditAndShowConstants.isWayPointShow);
    }

    /**
     *
     * @param onDestroy 为true时不结束录制
     */
    public int onBackPressed(boolean onDestroy) {
        // Returns 0 when no record is started, or when a started but paused record was ended or
        // left for destroy. Returns 1 when a running record's map was already hidden, and 2 when
        // this call closed the visible map.
        int back = 0;
        if (WayConstants.isStarted(ctx)) {
            // A missing task is treated like a running one, so Back only hides the map.
            if(wayBgTask==null || wayBgTask.isStarted()){
                boolean back_ret = hide();
                back = back_ret?2:1;
            }
            else{
                // A started record whose task is paused ends on Back with no confirm dialog. With
                // onDestroy true it is left started.
                if(!onDestroy)_exit();
            }
        }
        return back;
    }


    /**
     * Order matters. Location and task are stopped and overlays cleared, then the stored record
     * state is cleared, then reInitUi runs; it sees no started record and hides the layout.
     * needChoiceLayer is reset so the next route-tab visit shows the choice layer.
     */
    private void _exit() {
        stopRecord();
        WayConstants.clear(ctx);
        reInitUi();
        needChoiceLayer = true;
        hideMapLayout();
    }

    private void initButtons() {
        recordButton = (ImageView) activity.findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If GPS is off, the flag makes onResume retry once the user returns from the GPS
                // settings with GPS on.
                if(checkGps(activity)) {
                    startRecordUi();
                }
                else{
                    tryToRecordStopOnGPSCheck=true;
                }
            }
        });
        choiceButton = (ImageView) activity.findViewById(R.id.choiceButton);
        choiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiSwitchUtil.toWaySelect(activity, -1);
            }
        });
        exitButton = activity.findViewById(R.id.cancelButton);
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay only; record state is not touched.
                hideMapLayout();
            }
        });
        startButton = (ImageView) activity.findViewById(R.id.startButton);
        // Initial listener only. setControlBtn, called from reInitUi, replaces it with
        // suspendListener or restartListener depending on task state.
        startButton.setOnClickListener(new startListener());
        stopButton = (Button) activity.findViewById(R.id.stop_btn);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishWay();
            }
        });

        moreButton = (ImageView) activity.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WayRecordMore.class);
                // The route title is passed only when a route is being followed.
                if(WayConstants.getWayDirect() != null) intent.putExtra("NAVING_LINE_TITLE", WayConstants.getWayDirect().getTitle());
                activity.startActivity(intent);
            }
        });


        addWaypointButton=(ImageView)activity.findViewById(R.id.button_addwaypoint);
        addWaypointButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void noDoubleClick(View v) {
                Log.i(null, "addWaypointButton OnClick");
                // A 2-second window on top of the double-click filter. The timestamp moves only
                // when a press is accepted. Example: presses at 0 ms and 1500 ms; the second is
                // dropped. A press at 2000 ms is accepted and starts a new window.
                if ((System.currentTimeMillis() - lastAddWaypointButtonTime) >= 2 * 1000) {
                    lastAddWaypointButtonTime=System.currentTimeMillis();
                } else {
                    return;
                }
                // A paused record takes no waypoints. The press still uses up the 2-second window.
                if(!wayBgTask.isStartRecordAndShow()){
                    ToastUtil.show(ctx, "记录已暂停，恢复记录后可添加路点");
                    return;
                }

                try {
                    boolean isFiexSuccess = false;
                    // Test mode skips the fix check and always opens the camera.
                    if(LocalConfig.isTest(ctx)) {
                        isFiexSuccess = true;
                    }
                    // Used only by the test-mode log below. It stays 999 when no current location
                    // is known.
                    long currentLocalDistanceTime = 999;
                    LocInfoManager czi = WayConstants.getCurrenLocInfo();
                    if(czi!=null) {
                       // Now in epoch seconds, minus what getSystemTypeTime returns for the first
                       // location time converted to seconds.
                       int systemTypeSec = czi.getSystemTypeTime((int)(WayConstants.getFirstLocInfoTime() / 1000));
                       currentLocalDistanceTime= System.currentTimeMillis() / 1000 - systemTypeSec;
                       // Only a successful satellite fix allows a photo waypoint. Other fixes show
                       // the toast below.
                       if(czi.isLocSuccess() && czi.isLocBySatellite()){
                           isFiexSuccess=true;
                       }
                    }
                    if (isFiexSuccess) {
                        Intent intent = new Intent(WayRecordShow.this.activity, CameraAty.class);
                        WayRecordShow.this.activity.startActivity(intent);
                    } else {
                        if(LocalConfig.isTest(ctx)){
                            Log.d(null, String.format("currentLocalDistanceTime:%s ", currentLocalDistanceTime));
                            Log.d(null, String.format("WayConstants.getCurrenLocInfo():%s ", WayConstants.getCurrenLocInfo()));
                            Log.d(null, String.format("WayConstants.getCurrenBetterLocInfo():%s ", WayConstants.getCurrenBetterLocInfo()));
                        }
                        ToastUtil.show(ctx, "定位成功后才能记录路点");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initMapAboutButton();//缩放
        initSettingButton();//实验设置
    }
    /**
     * Shown at the end of onCreate after a started record was restored. Choosing finish runs
     * onFinishWay while isReinited is still true, so a record long enough to save skips the second
     * confirm. isReinited is cleared after the choice, whichever it was.
     */
    private void onReinitAlert(){
        WayEditAndShowConstants.isFinishIntent = false;
        List<LocInfoManager> list = WayConstants.getFixLocInfos();
        CommonCallback callback = new CommonCallback() {
            @Override
            public void exec(Object o) {
                boolean isSure = (Boolean) o;
                Log.i(TAG, String.format("onFinishWay() isSure:%s isSave:%s ", isSure, false));
                if (isSure) {
                    onFinishWay();
                }
                isReinited=false;
            }
        };
        {
            String title_tip="线路记录已恢复，是否要继续记录或完成记录？";
            UiUtils.alertBox(ctx,title_tip,"完成记录","继续记录", callback);
        }

    }
    /**
     * A record with fewer than 10 fixed locations, or none, is discarded unless test mode is on,
     * and the dialog text says so. On confirm, the map is stopped and cleared and the layout
     * hidden. Then either the edit screen opens to save, or the stored record is cleared, and
     * reInitUi runs. Example: 9 fixes outside test mode give isSave false, and confirming clears
     * WayConstants.
     */
    private void onFinishWay() {
        WayEditAndShowConstants.isFinishIntent = false;
        List<LocInfoManager> list = WayConstants.getFixLocInfos();
        String title_tip="确定结束本次录制吗？";
        boolean isSave = true;
        if (list==null || list.size() < 10){
            isSave = false;
            if(LocalConfig.isTest(ctx))isSave=true;
            title_tip="录制线路过短，本次录制将不会保存，确定结束吗？";
        }
        // A final copy so the callback can read the decision.
        final boolean isSaveFinal = isSave;
        CommonCallback callback = new CommonCallback() {
            @Override
            public void exec(Object o) {
                boolean isSure = (Boolean) o;
                Log.i(TAG, String.format("onFinishWay() isSure:%s isSave:%s ", isSure, isSaveFinal));
				if (isSure) {
                    stopRecord();
                    hideMapLayout();
                    // Record state is kept on the save path; only the discard path clears it.
                    if(isSaveFinal) {
                        Intent intent = new Intent(activity, WayEditSetting.class);
                        activity.startActivity(intent);
                    }
                    else{
                        WayConstants.clear(ctx);
                    }

                    reInitUi();
                }
            }
        };
            // The dialog is skipped only for a restored record long enough to save. A short
            // restored record still asks.
            if(isReinited && isSaveFinal){
                callback.exec(true);
            }
            else {
                UiUtils.alertBox(ctx, title_tip, callback);
            }
    }
    /**
     * Order matters. Views are found first, then stored record state is restored. Notifier, task
     * and listener are built, buttons are wired (this needs distanceTop and mMapView already set),
     * and the map and location client are configured. Overlays and events come next, then a
     * restored recording restarts, and the resume dialog comes last.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() called");
        // 地图初始化
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        try {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {e.printStackTrace();}
        //获取地图控件引用
        mMapView = (MapView) activity.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        distanceTop = (TextView) activity.findViewById(R.id.distanceTop);
        textTop = (TextView) activity.findViewById(R.id.textTop);
        mGpsLevel = (ImageView)activity.findViewById(R.id.GpsLevel);

        //----------touch事件
        activity.findViewById(R.id.bmapLayout).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent ev){
                boolean _ret = true;
                return _ret;
            }
        });
        choiceLayer = activity.findViewById(R.id.choiceLayer);
        choiceLayer.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent ev){
                boolean _ret = true;
                return _ret;
            }
        });

        // If a record was left started, reinit restores it. isReinited records this so the resume
        // dialog appears at the end of onCreate.
        WayConstants.init(ctx);
        if(WayConstants.isStarted(ctx)){
            isReinited=true;
            WayConstants.reinit(ctx);
        }
        else{
            isReinited=false;
        }

        // 其它
        TtsManager.initTtsManager(ctx.getApplicationContext());
        wayNotify = new WayNotify(ctx);
        // The task gets the map and the views it updates (distance, text, GPS level) along with
        // the notifier and vibrator.
        wayBgTask = new WayBgTask(ctx, this, mMapView,
                mBaiduMap, wayNotify,
                distanceTop, textTop, mGpsLevel,
                vibrator);
        // Location callbacks from the client reach the task through this listener.
        myListener = new MyLocationListenner(ctx, mBaiduMap, wayBgTask);

        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.animateMapStatus(u);

        // The settings code adds a click listener to distanceTop, and the map buttons read
        // mMapView's children, so both must be assigned before this call.
        initButtons();

        // 地图相关
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 定位
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);//定位图层显示方法

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus){
            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus){
                if(WayConstants.getCurrenLatLng()!=null){
                    Double distance = (WayConstants.getCurrenLatLng().latitude-mapStatus.target.latitude) * 1000000;
                    Double distance1 = (WayConstants.getCurrenLatLng().longitude - mapStatus.target.longitude)*1000000;
                    if(Math.abs(distance)>10||Math.abs(distance1)>10) {
                        reLocButton.setSelected(false);
                    }
                    else{
                        reLocButton.setSelected(true);
                    }
                    Log.i(null, "mapStatus.zoom=" + mapStatus.zoom);
                    wayBgTask.onZoom((int) mapStatus.zoom);
                }
            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus){
            }
        });
        //初始化Application级的LocationClient
        mLocClient = AppApplication.getLocationClient();
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        // Baidu's bd09ll coordinates, matching the map's LatLng values.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The stored accuracy setting, default 1, picks an entry of LocalConfig.gpsSec. The scan
        // span is then raised to at least 1000 ms; a stored 500 becomes 1000.
        int which = SharedPreferencesUtils.readInt(ctx,
                WayConstants.DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
                WayConstants.DATA_KEY.NAVI_GPS_ACCURACY_SET.toString(), 1);
        int scanSpane = LocalConfig.gpsSec[which];
        option.setScanSpan(scanSpane < 1000 ? 1000 : scanSpane);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);

        // 地图显示设置
        if(false) {
            WayManager wayShowing = WayApi.queryLocalWayByUuid(null);
            WayConstants.setWayDirect(ctx, wayShowing);
            WayEditAndShowConstants.WAY_SHOWING=wayShowing;

        }
        initWayPointOverlay();
        initMarkerEvents();
        initWayBgTaskEvent();

        // Only a record that is both started and recording restarts location work. A started but
        // paused record is restored without location updates.
        if (WayConstants.isStarted(ctx) && WayConstants.isRecording(ctx)) {
            startRecordUi();
        }
        reInitUi();

        // The volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Asked last, once buttons, overlays and the record state are ready.
        if(isReinited) {
            onReinitAlert();
        }
    }

    /**
     * Location updates start before the task's work, so the task is running when the first
     * callbacks arrive.
     */
    public void startRecord() {
        Log.i(TAG, "startRecord() called");
        mLocClient.start();
        wayBgTask.startWork();
    }

    /**
     * Unlike stopRecord, this speaks a prompt and leaves the overlays on the map, so a paused
     * record stays drawn.
     */
    public void suspendRecord() {
        Log.i(TAG, "stopRecord() called");
        TtsManager.speak("记录已暂停");
        mLocClient.stop();
        wayBgTask.stopWork();
    }

    /**
     * Stored record state in WayConstants is left to the caller. _exit and the discard path of
     * onFinishWay clear it afterwards.
     */
    public void stopRecord() {
        Log.i(TAG, "stopRecord() called");
        mLocClient.stop();
        wayBgTask.stopWork();
        // Clears every overlay, including markers, and the task's hold on its polylines.
        wayBgTask.clearBaiduMap();
    }

    /**
     * The test settings bar is shown only in test mode. Tapping distanceTop five times quickly
     * toggles both the bar and test mode.
     */
    private void initSettingButton() {
        final View way_record_show_settings_bar = activity.findViewById(R.id.way_record_show_settings_bar);
        if(LocalConfig.isTest(ctx)){
            way_record_show_settings_bar.setVisibility(View.VISIBLE);
        }
        else{
            way_record_show_settings_bar.setVisibility(View.GONE);
        }
        // mHints keeps the last five tap times, shifted left on each tap. A toggle needs the
        // oldest of the five within 900 ms of now and the last toggle at least 900 ms ago.
        // Example: taps at 0, 200, 400, 600 and 800 ms toggle on the fifth. A sixth tap at 1000 ms
        // is blocked because the toggle at 800 ms is too recent.
        distanceTop.setOnClickListener(new View.OnClickListener(){
            long[] mHints = new long[5];// 初始全部为0
             long lastTime = 0;
            public void onClick(View v){
                System.arraycopy(mHints, 1, mHints, 0, mHints.length-1);
                mHints[mHints.length-1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHints[0] <= 900 && SystemClock.uptimeMillis() - lastTime >= 900) {
                    if(way_record_show_settings_bar.getVisibility()==View.VISIBLE){
                        way_record_show_settings_bar.setVisibility(View.GONE);
                        LocalConfig.setTest(ctx, false);
                        lastTime = SystemClock.uptimeMillis();
                    }
                    else{
                        way_record_show_settings_bar.setVisibility(View.VISIBLE);
                        LocalConfig.setTest(ctx, true);
                        lastTime = SystemClock.uptimeMillis();
                    }
                }
            }
        });
        // Each parameter has sub and add buttons: a tap steps by one unit and a long press by ten,
        // both through settingCtlListener.
        kalman_par_dt = (TextView)activity.findViewById(R.id.kalman_par_dt);
        View pub_btn = activity.findViewById(R.id.kalman_par_dt_sub);
        settingCtlListener(kalman_par_dt, pub_btn, -10);
        pub_btn = activity.findViewById(R.id.kalman_par_dt_add);
        settingCtlListener(kalman_par_dt, pub_btn, 10);
        // dt is shown times ten as an int; a dt of 0.5 shows as 5, and createCommonCallback
        // divides by ten again.
        kalman_par_dt.setText(""+(int)(WayConstants.dt*10.0));

        kalman_par_an = (TextView)activity.findViewById(R.id.kalman_par_an);
        pub_btn = activity.findViewById(R.id.kalman_par_an_sub);
        settingCtlListener(kalman_par_an, pub_btn, -10);
        pub_btn = activity.findViewById(R.id.kalman_par_an_add);
        settingCtlListener(kalman_par_an, pub_btn, 10);
        kalman_par_an.setText("" + (int) (WayConstants.accelNoise));

        kalman_par_thk = (TextView)activity.findViewById(R.id.kalman_par_thk);
        pub_btn = activity.findViewById(R.id.kalman_par_thk_sub);
        settingCtlListener(kalman_par_thk, pub_btn, -10);
        pub_btn = activity.findViewById(R.id.kalman_par_thk_add);
        settingCtlListener(kalman_par_thk, pub_btn, 10);
        kalman_par_thk.setText(""+(int)(WayConstants.thk));

        par_radius = (TextView)activity.findViewById(R.id.par_radius);
        pub_btn = activity.findViewById(R.id.par_radius_sub);
        settingCtlListener(par_radius, pub_btn, -10);
        pub_btn = activity.findViewById(R.id.par_radius_add);
        settingCtlListener(par_radius, pub_btn, 10);
        par_radius.setText(""+LocalConfig.useRadiusSet);
    }


    long lastKalmanSettingChange = 0;
    /**
     * A tap uses num (±10) and a long press uses num*10 (±100). setNewPar turns these into a step
     * sized to the current digit count.
     */
    private void settingCtlListener(final TextView kalman_par_dt, View pub_btn, final int num) {
        final CommonCallback cb = createCommonCallback(kalman_par_dt, pub_btn, num);
        pub_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                cb.exec(null);
            }
        });
        final CommonCallback callback1 = createCommonCallback(kalman_par_dt, pub_btn, num*10);
        pub_btn.setLongClickable(true);
        pub_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                callback1.exec(null);
                // Returning true consumes the long press, so the tap listener does not fire
                // afterwards.
                return true;
            }
        });
    }


    /**
     * Steps the given field, then reads all four fields back into the shared settings and saves
     * them, so every change stores every value. The parses need each field to hold a plain
     * integer, which setNewPar keeps.
     */
    private CommonCallback createCommonCallback(final TextView kalman_par_dt, final View pub_btn, final int num) {
        return new CommonCallback() {
            @Override
            public void exec(Object o) {
                setNewPar(kalman_par_dt, num);
                lastKalmanSettingChange=System.currentTimeMillis();
                // WayRecordShow.this is needed because the parameter of the same name hides the
                // field.
                WayConstants.dt = Double.parseDouble(""+WayRecordShow.this.kalman_par_dt.getText())/10.0;
                WayConstants.accelNoise = Integer.parseInt(""+kalman_par_an.getText());
                WayConstants.thk = Integer.parseInt("" + kalman_par_thk.getText());
                LocalConfig.useRadiusSet = Integer.parseInt("" + par_radius.getText());
                WayConstants.writeKalmanSetting(ctx);
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                //两秒后重算
                Timer timer = new Timer();
                timer.schedule(new java.util.TimerTask() {
                    public void run() {
                        if(System.currentTimeMillis()-lastKalmanSettingChange>1500) {
                            Log.i(null, "timer do");
                            if(WayConstants.getWayDirect()!=null) {
                                WayConstants.getWayDirect().setFixPoints(null);
                                wayBgTask.addOldPointToWayOverlay(true);
                            }
                        }
                        else{
                            Log.i(null, "timer not do");
                        }
                        cancel();
                    }
                }, 2000, 30000 * 1000);
            }
        };
    }

    /**
     * For |lev| of 10, it steps by one unit of the second-highest digit; for larger |lev|, by one
     * unit of the highest digit. Single-digit values step by 1 or 10. A result of 0 or less
     * becomes 1. Examples: 250 +10 gives 260, 250 +100 gives 350, 5 -10 gives 4, and 1 -10 gives
     * 0, shown as 1.
     */
    private int setNewPar(TextView kalman_par_dt, int lev) {
        int ret = 1;
        String oripar = "" + kalman_par_dt.getText();
        int par = Integer.parseInt("" + kalman_par_dt.getText());
        int antiSign = lev>=0?1:-1;
        if(Math.abs(lev)==10) {
            ret= 1;
            if(oripar.length()>=2){
                par +=(antiSign * ((int) Math.pow(10, oripar.length() - 2)));
            }
            else{
                par+=antiSign;
            }

        }
        else if(Math.abs(lev)>10){
            if(oripar.length()>1){
                par+=(antiSign*((int)Math.pow(10, oripar.length() - 1)));
            }
            else{
                par +=(antiSign*10);
            }

        }
        if(par>0)ret=par;
        kalman_par_dt.setText(""+ret);
        return ret;
    }

    private void initMapAboutButton() {
        mapTypeButton = (ImageView) activity.findViewById(R.id.button_maplayers);
        mapTypeButton.setSelected(false);
        mapTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal switches to satellite and satellite back to normal. Any other map type
                // goes to satellite, and the selected state tracks satellite.
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    mapTypeButton.setSelected(true);
                } else if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
                    mapTypeButton.setSelected(false);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    mapTypeButton.setSelected(true);
                }
            }
        });
        // 隐藏地图上原有的缩放按钮
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        zoominButton = (ImageView) activity.findViewById(R.id.button_zoomin);
        zoominButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stamped on every user action on the map: zoom, touch, show all, locate, marker
                // tap and setting change.
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                // Zooms only while below the maximum level, so a tap at the limit does nothing.
                if (mBaiduMap.getMapStatus().zoom < mBaiduMap.getMaxZoomLevel()) {
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
                    mBaiduMap.animateMapStatus(u);
                }
            }
        });
        zoomoutButton = (ImageView) activity.findViewById(R.id.button_zoomout);
        zoomoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                if (mBaiduMap.getMapStatus().zoom > mBaiduMap.getMinZoomLevel()) {
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
                    mBaiduMap.animateMapStatus(u);
                }
            }
        });
        initToCurrentLocButton();
        initShowallButton();
        initPointButton();
    }

    /**
     * Toggles the shared isWayPointShow flag and applies it to every tracked marker, with the
     * button's selected state matching the flag.
     */
    private void initPointButton() {
        pointButton = (TextView) activity.findViewById(R.id.button_point);
        pointButton.setSelected(WayEditAndShowConstants.isWayPointShow);
        pointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WayEditAndShowConstants.isWayPointShow) {
                    WayEditAndShowConstants.isWayPointShow = false;
                    pointButton.setSelected(WayEditAndShowConstants.isWayPointShow);
                    setMarksVisble(WayEditAndShowConstants.isWayPointShow);
                } else {
                    WayEditAndShowConstants.isWayPointShow = true;
                    pointButton.setSelected(WayEditAndShowConstants.isWayPointShow);
                    setMarksVisble(WayEditAndShowConstants.isWayPointShow);
                }
            }
        });
        pointButton.setVisibility(View.INVISIBLE);
        pointButton.setVisibility(View.VISIBLE);
    }


    /**
     * Only markers whose visibility differs from the flag are changed, and null entries are
     * skipped.
     */
    private void setMarksVisble(boolean isWayPointShow) {
        for (Marker item : WayEditAndShowConstants.wayMarker) {
            if (item != null && item.isVisible()!= isWayPointShow) {
                item.setVisible(isWayPointShow);
            }
        }
    }


    /**
     * Fits the camera to the old route plus the current record, taking each list only when it has
     * at least 2 points. Example: 1 old point and 5 current ones means only the 5 are used. The
     * locate button is deselected, because the view is no longer centered on the user.
     */
    private void initShowallButton() {
        showallButton = (ImageView) activity.findViewById(R.id.button_showall);
        showallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<LocInfoManager> fixinfos = WayConstants.getLocInfos();
                List<LocInfoManager> oldinfos = WayConstants.getOldLocInfos();
                if((fixinfos != null && fixinfos.size() >= 2)|| (oldinfos!=null && oldinfos.size()>=2)){
                    reLocButton.setSelected(false);
                    WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                    List<LatLng> points = new ArrayList<LatLng>();
                    if(oldinfos!=null && oldinfos.size()>=2){
                        for(LocInfoManager czi:oldinfos){
                            if(czi!=null){
                                points.add(czi.getLatLng());
                            }
                        }
                    }
                    if(fixinfos != null && fixinfos.size() >= 2){
                        for(LocInfoManager czi:fixinfos){
                            if(czi!=null){
                                points.add(czi.getLatLng());
                            }
                        }
                    }
                    BaiduMapUtils.showPosOnMap(ctx, mBaiduMap, BaiduMapUtils.SHOW_POS_TYPE.all_pos, null, points);
                } else {
                    ToastUtil.show(ctx, "有线路时才能缩放");
                }
            }
        });
    }

    private void initToCurrentLocButton() {
        reLocButton = (ImageView) activity.findViewById(R.id.button_location);
        reLocButton.setSelected(false);
        reLocButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                // The current location may be unknown, in which case null is passed on.
                LatLng current = WayConstants.getCurrenLocInfo()!=null?WayConstants.getCurrenLocInfo().getLatLng():null;
                BaiduMapUtils.showPosOnMap(ctx, mBaiduMap, true, current, null);
                reLocButton.setSelected(true);
            }
        });
    }
    /**
     * Brings the UI in line with stored state. With no started record, the layout is hidden and
     * the choice layer re-armed. A pending route change clears the map, redraws the old route and
     * the waypoint markers, then clears the pending flag. A started record redraws its own points.
     * The buttons are set next, and last a bus event with code 1002 reports whether the task is
     * started.
     */
    private void reInitUi(){

        boolean isStarted = WayConstants.isStarted(ctx);
        if(!isStarted){
            needChoiceLayer = true;
            hideMapLayout();
        }

        if (WayConstants.canRenewWayDirectShow()) {
            try {
                wayBgTask.clearBaiduMap();
                wayBgTask.addOldPointToWayOverlay(false);
                initWayPointOverlay();
                // Cleared only after the redraw succeeds; if it throws, the flag stays set and the
                // next call tries again.
                WayConstants.enableCanRenewWayDirectShow(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drawing and event steps each catch their own exceptions, so a failure in one still lets
        // the following steps run.
        if (isStarted) {
            try {
                wayBgTask.addPointToWayOverlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setControlBtn();

        try {
            Log.d(TAG, "------发广播-------" + wayBgTask.isStarted());
            CommonEvent commonEvent = new CommonEvent();
            commonEvent.setEventCode(1002);
            commonEvent.setTrue(wayBgTask.isStarted());
            EventBus.getDefault().post(commonEvent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both branches enable the stop button; only the start button's icon and listener change.
     * While recording, it shows the pause icon with suspendListener; otherwise the continue icon
     * with restartListener. The point button shows when the current record or the followed route
     * has at least one waypoint.
     */
    private void setControlBtn() {
        try {
        if (wayBgTask.isStartRecordAndShow()) {
            stopButton.setEnabled(true);
            startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_pause));
            startButton.setOnClickListener(new suspendListener());
        } else {
            stopButton.setEnabled(true);
            startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_continue));
            startButton.setOnClickListener(new restartListener());
        }

            // By precedence this is (current list non-empty) OR (followed route has a non-empty
            // waypoint list).
            if (WayConstants.getWayPointList() != null
                    && WayConstants.getWayPointList().size() > 0
                    || (WayConstants.getWayDirect() != null
                    && WayConstants.getWayDirect().getWayPointList() != null
                    && WayConstants.getWayDirect().getWayPointList().size() > 0)) {
                pointButton.setVisibility(View.VISIBLE);
            } else {
                pointButton.setVisibility(View.INVISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "set button end");
    }

    /**
     * 返回事件分发
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:" + requestCode);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "onActivityResult 101");
            String[] paths = data.getStringArrayExtra("CAMER_PATH");
            if (paths != null && paths.length > 0) {
                Intent intent = new Intent(activity, WayPointEditor.class);
                intent.putExtra("path", paths[0]);
                activity.startActivity(intent);
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String[] paths = data.getStringArrayExtra("all_path");
            String path1 = ",";
            if (paths != null) for (String string : paths) {
                path1 += (string + ";");
            }
            if (paths != null && paths.length > 0) {
                Intent intent = new Intent(activity, WayPointEditor.class);
                intent.putExtra("path", paths[0]);
                activity.startActivity(intent);
            }
		} else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> path= data.getIntegerArrayListExtra("dels");
            ToastUtil.show(ctx, "101"+path);
		} else if (requestCode ==17 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                Bitmap bitmap = (Bitmap) bundle.get("data");
                String res = BitmapUtil.saveBitmap(bitmap);
                String[] paths = new String[] {"file://" + res};
                Intent intent = new Intent(activity, WayPointEditor.class);
                intent.putExtra("path", paths[0]);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Lists titles read from the info file in a single-choice dialog, where picking an item only
     * dismisses it. Returns true after a toast when there are no titles, and false once the dialog
     * is shown.
     */
    private boolean showWay() {
        List<String> infos = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        FileUtil.readLocConf(infos, titles, ctx, infoFileName);
        String[] itemStrings = titles.toArray(new String[]{});
        if (itemStrings.length < 1) {
            Toast.makeText(ctx, "没有历史记录", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            recordDialogBuilder.setSingleChoiceItems(itemStrings, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String info = infos.get(which);
                        }
                    });
            recordDialogBuilder.show();
        }
        return false;
    }

    public void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    /**
     * The notifier's onStop runs only while a recording task runs and the map is visible. The map
     * view is paused in every case.
     */
    public void onStop() {
        if (wayNotify!=null && wayBgTask!=null && wayBgTask.isStarted() && isVisible()){
            wayNotify.onStop();
        }
        mMapView.onScreenStateChanged(0);
        mMapView.onPause();
    }

    /**
     * The task is cancelled with false, only if it is not already cancelled. The location client
     * comes from the application, so stopping it stops it for every user. mMapView is nulled after
     * destroy so the null checks in onResume and _onResume skip it. Icons and cached descriptors
     * are recycled last.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if(wayBgTask!=null && !wayBgTask.isCancelled())wayBgTask.cancel(false);
        if(wayNotify!=null)wayNotify.onDestroy();
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.clear();
        mMapView.onDestroy();
        mMapView = null;
        // 回收 bitmap 资源
        icon_st.recycle();
        icon_en.recycle();
        // Each cached descriptor is recycled, then the map is emptied so none can be used again.
        for(BitmapDescriptor bitmapDescriptor : bitmapCache.values()){
            bitmapDescriptor.recycle();
        }
        bitmapCache.clear();
        myListener.onDestroy();
    }

    /**
     * 程序是否在前台，结果缓存3秒（onResume 时作废）
     *
     * @return true 表示程序在前台显示, false 表示程序退到了后台
     */
    private boolean isAppOnForeground;//是否在前台
    /**
     * Epoch milliseconds of the last system query. 0 forces the next call to query again.
     */
    private long lastSetAppOnForegroundStatus=0;
    @Override
    public boolean isAppOnForeground(){
        // Result is cached for 3 seconds. Example: a query at 0 s, a call at 2 s returns the
        // cached value, and a call at 3 s queries again; onResume drops the cached value. A null
        // process list counts as background.
        boolean ret = false;
        if(System.currentTimeMillis()-lastSetAppOnForegroundStatus<3*1000){
            ret = isAppOnForeground;
        }
        else{
            lastSetAppOnForegroundStatus=System.currentTimeMillis();
            ActivityManager _activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = ctx.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = _activityManager.getRunningAppProcesses();
            // The scan stops at our package's process if it is at foreground importance. Any other
            // process leaves ret false, so an empty list also means background.
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName)
                            && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        ret = true;
                        break;
                    } else {
                        ret = false;
                    }
                }
                isAppOnForeground =  ret;
            } else {
                isAppOnForeground = false;
            }
        }

        return ret;
    }


    /**
     * The task's automatic start and stop events both trigger reInitUi, so the buttons and
     * overlays follow recording changes the user did not make.
     */
    public void initWayBgTaskEvent(){
        wayBgTask.setOnEventListener(new WayBgTask.OnEventListener() {
            @Override
            public boolean onEvent(EVENT event) {
                switch (event){
                    case RECORD_AUTO_START:
                        reInitUi();
                        break;
                    case RECORD_AUTO_STOP:
                        reInitUi();
                        break;
                }
                return false;
            }
        });
    }

    public static void callBaiduMapRoutePlan(Context ctx){
        callBaiduMapRoutePlan(ctx, false);
    }
    public static void callBaiduMapRoutePlanToEnd(Context ctx){
        callBaiduMapRoutePlan(ctx, true);
    }
    /**
     * Hands Baidu's transit route planning a route from the current location to the old route's
     * first point, or to its last point when fromCurrentLoc2End is true. It needs a current
     * location and at least one old point; otherwise a toast shows. A failure to open is caught
     * and printed.
     */
    public static void callBaiduMapRoutePlan(Context ctx, boolean fromCurrentLoc2End){
        List<LocInfoManager> oldLocInfos = WayConstants.getOldLocInfos();
        if(WayConstants.getCurrenLocInfo()!=null && oldLocInfos !=null && oldLocInfos.size()>0){
            LocInfoManager fromLoc = oldLocInfos.get(0);
            LocInfoManager toLoc = fromLoc;
            if(fromCurrentLoc2End) toLoc=oldLocInfos.get(oldLocInfos.size()-1);
            LatLng from = WayConstants.getCurrenLocInfo().getLatLng();
            LatLng to = toLoc.getLatLng();
            RouteParaOption para = new RouteParaOption()
                    .startPoint(from)
                    .endPoint(to)
                    .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
            try {
                BaiduMapRoutePlan.openBaiduMapTransitRoute(para, ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            ToastUtil.show(ctx, "当前未加载导航线路");
        }

    }
    /**
     * 路点
     */
    public void initWayPointOverlay(){

        Set<WayPointManager> wayPointManagers = WayEditAndShowConstants.wayPointMarker.keySet();
        for(WayPointManager item:wayPointManagers){
            WayEditAndShowConstants.removemyWayPointMark(item);
        }
        Way wayDirect = WayConstants.getWayDirect();
        if(wayDirect!=null && wayDirect.getWayPointList()!=null) {
            WayBgTask.showWayPointMarksByNewThread(ctx, mBaiduMap, wayDirect.getWayPointList(), false);
        }
        if (wayDirect!=null && wayDirect.getWayPointList()!=null) {
            List<LocInfoManager> fixinfos = WayConstants.getLocInfos();

            if (fixinfos != null && fixinfos.size()>=2) {
                LatLng fixPoint1 = fixinfos.get(0).getLatLng();
                addMark(fixPoint1, icon_st, "开始",19);
            }
            List<LocInfoManager> oldinfos = WayConstants.getOldLocInfos();
            // More than 10, unlike the at-least-2 test above: an old route of exactly 10 points
            // gets no start or end icon.
            if (oldinfos != null && oldinfos.size()> 10) {
                LatLng fixPointFirst = oldinfos.get(0).getLatLng();
                addMark(fixPointFirst, icon_st, "开始",19);
                CommonCallback cb = new CommonCallback() {
                    @Override
                    public void exec(Object o) {
                        if(o!=null && o instanceof Marker){
                            Marker marker=(Marker)o;
                            LatLng postion=marker.getPosition();
                            String jingweidu = postion.latitude+","+postion.longitude;
                            SystemManager.copy(ctx, jingweidu);
                            ToastUtil.show(ctx, "起点位置已复制到剪贴板，经纬度 ["+jingweidu+"]");
                        }
                    }
                };
                addMark(oldinfos.get(oldinfos.size()-1).getLatLng(), icon_en, "结束", 18);
            }
        }
    }
    /**
     * Emptied in onDestroy after every value is recycled.
     */
    Map<String, BitmapDescriptor> bitmapCache = new HashMap<>();
    private Marker addMark(LatLng latLng, BitmapDescriptor resId, String title, int zIndex) {
        return addMark(mBaiduMap, latLng, resId, title, zIndex);
    }

    /**
     * Anchor (0.5, 1) puts the bottom center of the icon on the point. A higher zIndex draws on
     * top, so the start icon (19) covers the end icon (18) where they overlap.
     */
    public static Marker addMark(BaiduMap mBaiduMap, LatLng latLng, BitmapDescriptor resId, String title, int zIndex){
        MarkerOptions ooA = new MarkerOptions().position(latLng).icon(resId)
                .zIndex(zIndex).anchor(0.5f, 1f);
        if(title!=null){
            ooA.title(title);
        }
        Marker mMarker = (Marker)(mBaiduMap.addOverlay(ooA));
        return mMarker;
    }
    /**
     * Every map touch stamps showCurrentPosTime. A marker tap opens a popup for mMarkerA to
     * mMarkerD; for any other marker, it looks up a callback registered for that marker. The
     * callback gets the marker's waypoint when one is mapped, otherwise the marker itself. With no
     * callback, it returns false so the map handles the tap.
     */
    public void initMarkerEvents(){
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
            }
        });
        // 对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                WayEditAndShowConstants.showCurrentPosTime=System.currentTimeMillis();
                if (marker.getTitle() != null) {
                }
                Button view = new Button(activity.getApplicationContext());
                view.setBackgroundResource(R.drawable.popup);
                if (marker == mMarkerA || marker == mMarkerD) {
                    view.setText("更改位置");
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            public void onInfoWindowClick() {
                                LatLng ll = marker.getPosition();
                                // Moves the marker 0.005 degrees north and east on each tap of the
                                // popup.
                                LatLng llNew = new LatLng(ll.latitude + 0.005,
                                ll.longitude + 0.005);
                                marker.setPosition(llNew);
                                mBaiduMap.hideInfoWindow();
                            }
                        };
                    LatLng ll = marker.getPosition();
                    // The popup is drawn from the button as a bitmap, so the listener passed here,
                    // not a view click listener, handles the tap. The y offset is -47.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } else if (marker == mMarkerB) {
                    view.setText("更改图标");
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            marker.setIcon(icon_st);
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    LatLng ll = marker.getPosition();
                    mInfoWindow = new InfoWindow(view, ll, -47);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } else if (marker == mMarkerC) {
                    view.setText("删除");
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            marker.remove();
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    LatLng ll = marker.getPosition();
                    mInfoWindow = new InfoWindow(view, ll, -47);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } else {
                    WayPointManager wayPoint = WayEditAndShowConstants.getMarkWayPointShow(marker);
                    Map<CommonCallback, Marker> eventMap = WayEditAndShowConstants.wayMarkerEvents;
                    CommonCallback eventKey = null;
                    // A linear search by identity over the callback map, stopping at the first
                    // callback whose marker is the tapped one.
                    for(CommonCallback item:eventMap.keySet()){
                        if(eventMap.get(item)!=null && marker==eventMap.get(item)) {
                            eventKey=item;
                            break;
                        }
                    }
                    if(eventKey!=null) {
                        if(wayPoint==null) {
                            eventKey.exec(marker);
                        }
                        else{
                            eventKey.exec(wayPoint);
                        }
                    }
                    else{
                        return false;
                    }
                }
                return true;
            }
        });
    }



    /**
     * Appends a name=info line ending in CRLF by reading the whole file and writing it all back.
     */
    public  void saveLocInf(String name, String info) {
        StringBuffer content = new StringBuffer();
        String record = FileUtil.readFile(ctx, infoFileName);
        content.append(record).append(name).append("=").append(info).append("\r\n");
        FileUtil.writeFile(ctx, infoFileName, content.toString());
    }

    /**
     * 开始线路录制监听器
     */
    private class startListener implements OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            TtsManager.speak("记录已恢复");
            WayConstants.setBoolean(ctx, WayConstants.DATA_KEY.WAY_IS_USER_FORCE_RECORDEDING.name(), true);
            startRecord();
            setControlBtn();
        }
    }

    /**
     * Pauses recording, then setControlBtn swaps the icon and listener according to the task's new
     * state.
     */
    private class suspendListener implements OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            suspendRecord();
            setControlBtn();
        }
    }

    /**
     * 重新开始线路录制监听器
     */
    private class restartListener implements OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            WayConstants.setBoolean(ctx, WayConstants.DATA_KEY.WAY_IS_USER_FORCE_RECORDEDING.name(), true);
            TtsManager.speak("记录已恢复");
            stopButton.setEnabled(true);
            startButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_pause));
            startRecord();
            startButton.setOnClickListener(new suspendListener());
            setControlBtn();
        }
    }

}

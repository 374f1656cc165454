/*
 * Shows one route: it loads the route on a background thread and hands the results to main-thread
 * Handlers, which fill the header, the waypoint list and a map overlay of the track. A route comes
 * from local storage by uuid when a copy exists there. Otherwise it is read from the server by id,
 * and that case turns editing off. Sync and download progress is polled by OnSyncThread every 200
 * ms on a shared single-thread executor and relayed through OnDownloadUiHandler to the progress
 * animation and the save button. The current route travels through static fields of
 * WayEditAndShowConstants (WAY_SHOWING, WAY_LOCAL, FRONT_IMG), and several progress flags are
 * written both by the polling thread and by the UI thread.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.UserInfoUpdateEvent;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.adapter.WayPointListAdapter;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus;
import com.duowan.android.xianlu.biz.way.api.WaySyncTaskManagerApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.listenner.TimerCallback;
import com.duowan.android.xianlu.biz.way.listenner.WayPointListOnScrollListener;
import com.duowan.android.xianlu.biz.way.menu.WayShowTopPopMenu;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.PosUtils;
import com.duowan.android.xianlu.biz.way.model.Tag;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.progress.WayDownloadSyncAnimProgress;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.page.BlankContentPage;
import com.duowan.android.xianlu.common.page.ErrorNetworkPage;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.page.PageUtil;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.img.LoadLocalImageUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for a single route. initEvent registers the activity itself as the click listener, and
 * clicks are handled in the overridden noDoubleClick.
 */
public class WayShowAty extends BaseActivity implements NoProguardInterface {
    private static final String TAG = WayShowAty.class.getName();
    /**
     * Static, so every instance of this screen shares one worker thread. Only one OnSyncThread
     * loop can run at a time, and a later submitted loop waits until the running one leaves its
     * while loop.
     */
    private static ExecutorService syncShowThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Public static flag that onResume resets to false once it sees it set.
     */
    public static boolean canResume = false;
    private ListView aWayShowLvMainList;

    private WayShowAtyAuthorInfo wayShowAtyAuthorInfo;
    private LinearLayout aWayShowLlCenterText;
    TableLayout tableLayout;
    private MapView bmapView;
    private ImageView bmapViewHide;
    private View bmapViewTop;
    private RelativeLayout bmapViewLayout;
    private LinearLayout aWayShowTopLlEdit;
    private LinearLayout aWayShowLlTt;

    private ImageView wayFrontIv;
    private LinearLayout aWayShowLlBottomTab;
    private ImageView aWayShowIvGoBack;

    private ImageView aWayShowIvTopPopMenu;
    private BlankContentPage blankContentPage;
    private ErrorNetworkPage errorNetworkPage;
    private LoadingPage loadingPage;
    private Button fErrorNetworkBtn;
    /**
     * Views passed to the loading, blank and error pages when those pages show or hide, so each
     * page state swaps the main content in and out as one group.
     */
    private View[] showOrHideViewArray;

    private WayShowTopPopMenu wayShowTopPopMenu;

    private WayPointListAdapter wayPointListAdapter;

    /**
     * Guards the empty-waypoint footer so it is added to the list only once, because onWayShow can
     * run many times through bus events.
     */
    private boolean isFooterInited = false;

    private WayDownloadSyncAnimProgress wayDownloadSyncAnimProgress;


    private String fromType;

    Context ctx;

    AlertDialog.Builder recordDialogBuilder;
    AlertDialog.Builder menuDialogBuilder;
    AlertDialog.Builder askDialogBuilder;
    EditText ask;
    TextView textView;
    WayShowAtyTab wayShowAtyTab;
    RadioGroup.OnCheckedChangeListener radioButtonListener;

    MapView mMapView;
    BaiduMap mBaiduMap;

    LocationClient mLocClient;
    public BDLocationListener myListener;
    Polyline oldWayFixedPolyline;

    /**
     * Created in onCreate on the main thread before WayDownloadSyncAnimProgress, so every message
     * the polling thread sends is handled on the UI thread.
     */
    private Handler onDownloadUiHandler;

    boolean isFirstLoc = true;

    /**
     * 当前定位模式
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Screen width in pixels, measured in onCreate. It is sent as arg1 of SHOW_WAY and used as the
     * target width when resizing the cover image, for example 1080 on a 1080-pixel-wide display.
     */
    int dw = 0;

    /**
     * When true, a failed read falls back to the local route with the most waypoints, and a
     * missing intent id still runs readWayCb.
     */
    private boolean debug = false;

    /**
     * Cleared when the route was read from the server by id. Together with ownership it decides
     * whether the edit views and the top menu are shown or accepted.
     */
    private boolean canEdit = true;

    /**
     * Set when the timeout toast is shown. While it is true the polling thread sends no more
     * timeout notices, and only AlertTimeOut clears it again.
     */
    private boolean showingTimeoutError = false;
    /**
     * Time of the last timeout confirm, in epoch milliseconds. The polling thread needs more than
     * 10 minutes since this value before it notices a timeout again, and the starting value 0 lets
     * the first timeout through at once.
     */
    private long showingTimeoutTime = 0;

    /**
     * These three flags make each phase of the progress animation (start, success or failure,
     * stop) run once per sync task. The UI handler sets them, and the polling thread resets them
     * whenever the task it sees changes.
     */
    boolean initShowProcess = false;
    boolean finishShowProcess = false;
    boolean stopShowProcess = false;

    Vibrator vibrator;
    /**
     * Last wayFileStatus the polling thread sent as SHOW_PROGRESS. A new message is sent only when
     * the status changes.
     */
    WayManager.MyLocalWayFileStatus currentWayFileStatus = null;

    /**
     * Used by the alert for an unknown message type. Dismissing that alert sends RETURN_BACK,
     * which leaves the screen.
     */
    private CommonCallback alertBoxCallback = new CommonCallback() {
        @Override
        public void exec(Object param) {
            Message message = new Message();
            message.what = MSG_TYPE.RETURN_BACK;
            showWayHandler.sendMessage(message);
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so the track list posted from
     * the loading thread is drawn on the UI thread.
     */
    final Handler showWayPosesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<LocInfoManager> locInfos = (List<LocInfoManager>) msg.obj;
            // 百度地图显示出地点信息和路径信息
            initWayOverlay(locInfos);
        }

    };

    final Handler showWayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(null, String.format("MSG_TYPE:%s", msg.what));
            if (msg.what == MSG_TYPE.SHOW_WAY) {
                if (msg.obj != null) {
                    // The route is stored globally before the privilege check, because onWayShow,
                    // the click handlers and the event handlers all read WAY_SHOWING.
                    WayEditAndShowConstants.WAY_SHOWING = (WayManager) msg.obj;
                    if (!checkWayShowPrivilege(WayEditAndShowConstants.WAY_SHOWING)) {
                        return;
                    }
                    errorNetworkPage.hide();
                    loadingPage.hide(showOrHideViewArray);
                    // arg1 is the display width that noticeUIThread put into SHOW_WAY messages.
                    onWayShow(WayEditAndShowConstants.WAY_SHOWING, msg.arg1);
                }
            } else if (msg.what == MSG_TYPE.NO_WAY) {
                loadingPage.hide();
                errorNetworkPage.hide();
                blankContentPage.show(showOrHideViewArray);
            } else if (msg.what == MSG_TYPE.RETURN_BACK) {
                returnBack();
            } else if (msg.what == MSG_TYPE.SHOW_AUTHOR_INFO_BY_WAY) {
                wayShowAtyAuthorInfo.showAuthorInfoByWay();
            } else if (msg.what == MSG_TYPE.SHOW_AUTHOR_INFO_BY_USER_INFO) {
                final Map<String, Object> userInfoMap = (Map<String, Object>) msg.obj;
                wayShowAtyAuthorInfo.showAuthorInfoByUserInfo(userInfoMap);
            } else if (msg.what == MSG_TYPE.DO_NOT_SHOW_PRIVATE_WAY) {
                loadingPage.hide();
                errorNetworkPage.hide();
                // Shown for a private route that belongs to someone else and has no local copy.
                // The blank page gets a new text and the delete icon in place of the generic
                // load-failure text.
                Map<String, Object> blankContentPageParamMap = PageUtil.getBlankContentPageParamMap(
                        "线路被删除了", false, R.drawable.delete, false, null, null);
                blankContentPage.setComponentValue(blankContentPageParamMap);
                blankContentPage.show(showOrHideViewArray);
            } else if (msg.what == MSG_TYPE.ERROR_NETWORK) {
                loadingPage.hide();
                blankContentPage.hide();
                errorNetworkPage.show(showOrHideViewArray);
            } else {
                // Any message code not handled above ends in an alert, and that alert's callback
                // returns to the previous screen.
                UiUtils.alertBox(ctx, "读取不到线路", alertBoxCallback);
            }
        }
    };

    final Handler renewBtnHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        setContentView(R.layout.way_show_main);

        // 界面主体部分
        aWayShowLvMainList = (ListView) findViewById(R.id.a_way_show_lv_main_list);
        bmapView = (MapView) findViewById(R.id.bmapView);
        bmapViewLayout = (RelativeLayout) findViewById(R.id.bmapViewLayout);
        bmapViewTop = findViewById(R.id.bmapViewTop);

        // First list header, which holds the edit row. The second header holds the title strip and
        // the image that receives map snapshots in initWayOverlay.
        View lvHeader1 = LayoutInflater.from(this).inflate(R.layout.way_show_on_top_can_hide, null);
        aWayShowTopLlEdit = (LinearLayout) lvHeader1.findViewById(R.id.a_way_show_top_ll_edit);

        View lvHeader2 = LayoutInflater.from(this).inflate(R.layout.way_show_on_top_temp, null);
        aWayShowLlTt = (LinearLayout) lvHeader2.findViewById(R.id.a_way_show_ll_tt);
        bmapViewHide = (ImageView) lvHeader2.findViewById(R.id.bmapViewTmp);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080×1920 display gives dw = 1080.
        dw = size.x;

        // Uses the same layout id as bmapView, so both fields point to one MapView.
        mMapView = (MapView) this.findViewById(R.id.bmapView); // 获取地图控件引用
        mBaiduMap = mMapView.getMap();
        // 禁止旋转手势
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        // 设置俯视禁止
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // 不显示指南针
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(1);

        wayShowTopPopMenu = new WayShowTopPopMenu(this);

        // 顶部栏
        aWayShowIvTopPopMenu = (ImageView) findViewById(R.id.a_way_show_iv_top_pop_menu);

        // 底部栏
        aWayShowLlBottomTab = (LinearLayout) findViewById(R.id.a_way_show_ll_bottom_tab);
        aWayShowIvGoBack = (ImageView) findViewById(R.id.a_way_show_iv_go_back);

        // 页面切换部分
        showOrHideViewArray = new View[]{aWayShowLvMainList, bmapView, aWayShowLlBottomTab, aWayShowIvTopPopMenu};

        // The adapter and the scroll listener both get the BaiduMap, so list rows and scrolling
        // can act on the same map that initWayOverlay draws on.
        wayPointListAdapter = new WayPointListAdapter(this, mBaiduMap);
        WayPointListOnScrollListener lvUserInfoTweetOnScrollListener = new WayPointListOnScrollListener(this,
                aWayShowLvMainList, aWayShowLlTt, bmapViewLayout, mBaiduMap, aWayShowLlBottomTab);

        // Both headers are added before setAdapter, which older ListView versions require.
        aWayShowLvMainList.addHeaderView(lvHeader1);
        aWayShowLvMainList.addHeaderView(lvHeader2);
        aWayShowLvMainList.setOnScrollListener(lvUserInfoTweetOnScrollListener);
        aWayShowLvMainList.setAdapter(wayPointListAdapter);

        // Gets showWayHandler, whose SHOW_AUTHOR_INFO_BY_WAY and SHOW_AUTHOR_INFO_BY_USER_INFO
        // branches call back into this helper.
        wayShowAtyAuthorInfo = new WayShowAtyAuthorInfo(this, showWayHandler);
        // 下载同步进度条，需要handler先初始化
        initOnDownloadUiHandler();
        wayDownloadSyncAnimProgress = new WayDownloadSyncAnimProgress(this, onDownloadUiHandler);

        wayShowAtyTab = new WayShowAtyTab(this);
        wayShowAtyTab.initView();

        Map<String, Object> blankContentPageParamMap = PageUtil.getBlankContentPageParamMap("加载线路失败~", false, null,
                false, null, null);
        blankContentPage = new BlankContentPage(this, blankContentPageParamMap);

        loadingPage = new LoadingPage(this, null);
        // The loading page stays up until showWayHandler receives a result such as SHOW_WAY,
        // NO_WAY or ERROR_NETWORK.
        loadingPage.show(showOrHideViewArray);

        Map<String, Object> errorNetworkPageParamMap = PageUtil.getErrorNetworkPageParamMap("连接失败，请检查网络后点击重试");
        errorNetworkPage = new ErrorNetworkPage(this, errorNetworkPageParamMap);
        fErrorNetworkBtn = (Button) findViewById(R.id.f_error_network_btn);

        initEvent();
        // Listeners are wired before loading starts, so a result that arrives quickly meets views
        // that already react to clicks.
        asyncLoadAndShowWay();
    }

    private void initEvent() {
        aWayShowTopLlEdit.setOnClickListener(this);
        aWayShowIvGoBack.setOnClickListener(this);
        aWayShowIvTopPopMenu.setOnClickListener(this);
        wayShowAtyTab.saveButtonLl.setOnClickListener(this);
        wayShowAtyTab.useButtonLl.setOnClickListener(this);
        wayShowAtyTab.shareButtonLl.setOnClickListener(this);
        wayShowAtyTab.favoriteButtonLl.setOnClickListener(this);
        fErrorNetworkBtn.setOnClickListener(this);

        // Returns false, so the touch is not consumed and normal event dispatch goes on.
        bmapViewTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * A new plain thread is started on each call; the retry button on the network error page calls
     * this again. The width dw is read when the thread runs.
     */
    private void asyncLoadAndShowWay() {
        new Thread() {
            public void run() {
                loadAndShowWay(dw);
            }
        }.start();
    }

    /**
     * Runs off the UI thread. It reads wayId, wayUuid and fromType from the intent, prefers a
     * local copy found by uuid and falls back to the server by id. Every result reaches the UI
     * through noticeUIThread or noticeUIWayposesThread.
     */
    private void loadAndShowWay(final int dw) {
        Intent intent = this.getIntent();
        String wayId = intent.getStringExtra("wayId");
        String wayUuid = intent.getStringExtra("wayUuid");
        fromType = intent.getStringExtra("fromType");

        Log.i(TAG, String.format("loadAndShowWay wayId=%s, wayUuid=%s, fromType=%s, WAY_SHOWING=%s",
                new Object[]{wayId, wayUuid, fromType, WayEditAndShowConstants.WAY_SHOWING}));

        // Parses the server's track string with PosUtils.xyrFromString and posts the points for
        // drawing. A null result draws nothing.
        CommonCallback readWayPosesCb = new CommonCallback() {
            // 异步回调执行
            public void exec(Object result) {
                Log.d(null, "readWayPosesCb start");
                if (result != null) {
                    String posesStr = (String) result;
                    List<LocInfoManager> locInfos = PosUtils.xyrFromString(posesStr);
                    // 百度地图显示出地点信息和路径信息
                    noticeUIWayposesThread(locInfos);
                }
            }
        };

        // Accepts only a WayManager result and turns it into SHOW_WAY. Anything else, including
        // null, becomes NO_WAY unless the debug fallback finds a route.
        CommonCallback readWayCb = new CommonCallback() {
            // 异步回调执行
            public void exec(Object result) {
                Log.d(null, "readWayCb start");
                WayManager way = null;
                if (result != null && result instanceof WayManager) {
                    way = (WayManager) result;
                }
                if (debug && way == null) {
                    Log.d(TAG, "测试.....");
                    List<WayManager> wayLs = WayApi.queryAllLocalWayList();
                    if ((wayLs != null) & (wayLs.size() > 0)) {
                        // Keeps the route with the strictly highest waypoint count, so a tie keeps
                        // the earlier one. For example, counts 3, 7, 7 select the first route with
                        // 7.
                        int maxPoint = 0;
                        for (WayManager wayTmp : wayLs) {
                            if (maxPoint < wayTmp.getWayPointCount()) {
                                maxPoint = wayTmp.getWayPointCount();
                                way = wayTmp;
                            }
                        }
                    }
                }
                if (way != null) {
                    noticeUIThread(MSG_TYPE.SHOW_WAY, way, dw);
                } else {
                    noticeUIThread(MSG_TYPE.NO_WAY, way, dw);
                }
            }
        };

        // With neither extra present nothing is posted outside debug mode, and the loading page
        // stays.
        if (wayUuid != null || wayId != null) {
            boolean noStatus = true;
            // WAY_LOCAL receives the lookup result, null when there is no local copy. saveFrontImg
            // later needs it to be set.
            WayManager way = WayApi.queryLocalWayInfoByUuid(wayUuid);
            WayEditAndShowConstants.WAY_LOCAL = way;
            if (way != null) { // 读取本地
                // On the local path the callback runs right away on this loading thread, and it
                // posts SHOW_WAY like the server path does.
                readWayCb.exec(way);

                // 加载修正轨迹
                List<LocInfoManager> fLocInfos = WayManager.getLocalFixPosesByUuid(wayUuid);
                if (fLocInfos == null || fLocInfos.size() == 0) { // 无修正轨迹时使用原始轨迹
                    fLocInfos = WayManager.getLocalPosesLsByUuid(wayUuid);
                }

                // 百度地图显示出地点信息和路径信息
                noticeUIWayposesThread(fLocInfos);
                noStatus = false;
            } else { // 读取服务器端
                // No network and no local copy end on the network error page, whose retry button
                // runs the whole load again.
                if (!BaseTools.isNetworkAvailable(ctx)) {
                    noticeUIThread(MSG_TYPE.ERROR_NETWORK, null, dw);
                    return;
                }

                // Only an id can be read from the server. A uuid alone with no local copy leaves
                // noStatus true and ends as NO_WAY.
                if (wayId != null) {
                    WayApi.readWay(ctx, readWayCb, wayId);
                    WayApi.readWayPoses(ctx, readWayPosesCb, wayId);
                    Log.d(TAG, "加载禁止编辑界面.....");
                    // Routes read from the server are shown read-only. canEdit is written here on
                    // the loading thread and read later by the UI.
                    this.canEdit = false;
                    noStatus = false;
                }
            }
            if (noStatus) {
                noticeUIThread(MSG_TYPE.NO_WAY, way, dw);
            }
        } else if (debug) {
            readWayCb.exec(null);
        }
    }

    private WayManager.MyLocalWayFileStatus localBtnStatus(WayManager localWay, WayManager remoteWay) {
        // Maps the status of the local copy, compared against remoteWay or against nothing when
        // remoteWay is null, to the save button's text and icon. The in-progress statuses keep
        // whatever the button shows. With no local copy it returns null and leaves the button
        // alone.
        WayManager.MyLocalWayFileStatus wayStatus = null;
        if (localWay != null) {
            wayStatus = localWay.myLocalWayFileStatus(UserUtil.getLoginUid(), remoteWay);
            if (wayStatus == WayManager.MyLocalWayFileStatus.sync_upload_unsync) {
                setDownloadBtn("未同步", R.drawable.sync_unsync_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.sync_upload_unsyncing) {
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.sync_renew_unsync) {
                // 本地线路数据落后服务器，需要更新
                setDownloadBtn("未同步", R.drawable.sync_unsync_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.sync_renew_unsyncing) {
                // 本地线路数据落后服务器，需要更新
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.sync_done) {
                // 本地线路已经是最新
                setDownloadBtn("已同步", R.drawable.sync_done_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.no_remote_way) {
                // 网络错误，检查不到线路
                setDownloadBtn("无状态", R.drawable.sync_paused_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.unknow) {
                // 网络错误，检查不到线路
                setDownloadBtn("无状态", R.drawable.sync_paused_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.download_done) {
                // download_done and download_update get their own labels; download_updateing
                // leaves the button unchanged.
                setDownloadBtn("已下载", R.drawable.download_done_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.download_update) {
                setDownloadBtn("下载", R.drawable.download_update_ico);
            } else if (wayStatus == WayManager.MyLocalWayFileStatus.download_updateing) {
            }

            if (localWay.getAuthority() == null) {
            }

        }
        return wayStatus;
    }

    /**
     * Server copy fetched by renewBtnStatus. It is passed to the edit screens in noDoubleClick and
     * stays null until that fetch returns or when offline.
     */
    private WayManager remoteWay = null;

    /**
     * Starts the sync manager and the polling loop, sets the button from the local copy alone,
     * then, if the route has an id and the network is up, fetches the server copy and compares
     * again on the UI thread.
     */
    private void renewBtnStatus(final WayManager way) {
        // 下载同步按钮状态
        WaySyncTaskManagerApi.init(ctx);
        startCheckSyncThread(way);
        localBtnStatus(way, null);

        if (way.getId() != null) {
            if (BaseTools.isNetworkAvailable(ctx)) {
                String wayId = way.getId();
                WayApi.readWayInfo(ctx, new CommonCallback() {
                    public void exec(Object obj) {
                        WayManager remoteWay = null;
                        if (obj != null) {
                            if (obj instanceof WayManager) {
                                remoteWay = (WayManager) obj;
                            }
                        }
                        // Stored both on this screen and globally, so that button refreshes and
                        // editors compare against the same server copy.
                        WayShowAty.this.remoteWay = remoteWay;
                        WayEditAndShowConstants.setWayShowingRemote(remoteWay);
                        // renewBtnHandler was created on the main thread, so the comparison and
                        // the dialog run there whatever thread calls back.
                        renewBtnHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WayManager.MyLocalWayFileStatus myLocalWayFileStatus = localBtnStatus(way, WayShowAty.this.remoteWay);

                                // Only a local copy that is behind the server triggers the offer
                                // to sync, and only when checkWayUpdatePrivilege allows updating.
                                if (myLocalWayFileStatus == WayManager.MyLocalWayFileStatus.sync_renew_unsync) {
                                    // 本地线路数据落后服务器，需要更新
                                    if (checkWayUpdatePrivilege(way)) {  // 检查更新权限
                                        // The dialog is skipped once the activity is finishing.
                                        if (!isFinishing()) {
                                            DialogUtil.confirm(WayShowAty.this, "提示", "该线路未同步到本地，同步到本地才能导航，是否同步", "立即同步",
                                                    "取消",
                                                    new Handler() {
                                                        public void handleMessage(Message msg) {
                                                            super.handleMessage(msg);
                                                            // In the confirm Handlers of this class, what 1 is
                                                            // the confirm button and -1 is cancel.
                                                            if (msg.what == 1) {
                                                                onDownloadBtn();
                                                            } else if (msg.what == -1) {
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, wayId);
            } else {
                ToastUtil.show(ctx, "当前未联网，无法同步线路状态");
            }
        }
    }

    /**
     * Starts a download of the shown route after a network check. An APN type of -1 only shows a
     * toast. A type other than 1 asks for confirmation first, since the text warns about using a
     * non-wifi network. Type 1 starts right away.
     */
    private void onDownloadBtn() {
        final WayManager way = WayEditAndShowConstants.WAY_SHOWING;
        if (way == null) {
            ToastUtil.show(ctx, "读取不到线路");
            return;
        } else {
            int apnType = BaseTools.getAPNType(ctx);
            if (apnType == -1) {
                ToastUtil.show(ctx, "请打开手机网络。");
            } else if (apnType != 1) {
                DialogUtil.confirm(ctx, "提示", "当前非wifi网络，继续将消耗流量。", "继续", "取消", new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            onDownload(way);
                        } else if (msg.what == -1) {

                        }
                    }
                });
                return;
            } else {
                onDownload(way);
            }
        }
    }

    /**
     * The runnable is created lazily with the first non-null route and kept afterwards. Later
     * calls, such as the one from onResume with null, only restart it, and before any route is
     * shown they do nothing.
     */
    private void startCheckSyncThread(WayManager way) {
        if (onSyncThread == null) {
            if (way != null) {
                this.onSyncThread = new OnSyncThread(way);
            }
        }

        if (onSyncThread != null) {
            onSyncThread.startThread();
        }
    }

    private OnSyncThread onSyncThread;

    private void initOnDownloadUiHandler() {
        onDownloadUiHandler = new OnDownloadUiHandler();
    }

    /**
     * When the task produced newWay, the local copy with the same uuid is read again and compared
     * with it. Otherwise needSyncWayInfo is judged on its own, with no server copy.
     */
    private void localBtnStatusOnSync(WaySyncStatus sync) {
        if (sync.newWay != null) {
            WayManager newWay = sync.newWay;
            WayManager localWay = WayApi.queryLocalWayInfoByUuid(newWay.getUuid());
            localBtnStatus(localWay, newWay);
        } else {
            localBtnStatus(sync.needSyncWayInfo, null);
        }
    }

    private void onDownload(WayManager way) {
        // A false result means the task could not be put at the top of the queue; the toast says
        // it is already syncing or downloading. Otherwise polling starts so progress shows.
        if (!WaySyncTaskManagerApi.startSyncToCurrentTop(way)) {
            ToastUtil.show(ctx, "此线路正在同步/下载");
        } else {
            startCheckSyncThread(way);
        }
    }

    private void setDownloadBtn(String fontStr, int drawable) {
        // The animation is stopped first, so a final label replaces the running progress display.
        wayDownloadSyncAnimProgress.stopAnim();
        wayShowAtyTab.setRadioButtonStyle(wayShowAtyTab.saveButtonIv, wayShowAtyTab.saveButtonTv, drawable, fontStr);
    }

    /**
     * Only SHOW_WAY carries arg1 and obj. Other types are sent bare, so a NO_WAY call that passes
     * a route does not send it.
     */
    private void noticeUIThread(int msgType, WayManager way, int dw) {
        Message msg = new Message();
        msg.what = msgType;
        if (msgType == MSG_TYPE.SHOW_WAY) {
            msg.arg1 = dw;
            msg.obj = way;
        }
        showWayHandler.sendMessage(msg);
    }

    private void noticeUIWayposesThread(List<LocInfoManager> locInfos) {
        Message msg = new Message();
        msg.obj = locInfos;
        showWayPosesHandler.sendMessage(msg);
    }

    /**
     * Runs on the UI thread, from SHOW_WAY and from several bus events. It refreshes the sync
     * button, hides the map zoom control, fills the header texts, cover image, stars and edit
     * views, and rebuilds the waypoint list. An exception in the filling step is logged and the
     * remaining steps are skipped.
     */
    private void onWayShow(WayManager way, int displayWidth) {
        if (way == null) {
            DialogUtil.info(this, "当前要显示的线路为空");
        } else {
            // 重新检查线路状态
            renewBtnStatus(way);

            if (mMapView != null) {
                int count = mMapView.getChildCount();
                View zoomView = null;
                // Takes the first ZoomControls child of the map view and stops searching there.
                for (int i = 0; i < count; i++) {
                    View child = mMapView.getChildAt(i);
                    if (child instanceof ZoomControls) {
                        zoomView = child;
                        break;
                    }
                }

                // 缩放控件，并不需要。
                zoomView.setVisibility(android.view.View.GONE);
            }

            Log.i(TAG, "sdcard cache absolute path dir=" + FilePathUtil.getSdcardPath());
            Log.i(TAG, "sdcard cache dir=" + Environment.getExternalStorageDirectory());
            WayEditAndShowConstants.WAY_SHOWING = way;

            try {
                long initUiStart = System.currentTimeMillis();

                if (displayWidth < 0) {
                    displayWidth = tableLayout.getWidth();
                }

                // 线路标题
                TextView aWayShowTopTvTitle = (TextView) findViewById(R.id.a_way_show_top_tv_title);
                aWayShowTopTvTitle.setText(way.getTitle());

                // 里程、耗时、途经点、标签、简介
                TextView aWayShowTopTvDistance = (TextView) findViewById(R.id.a_way_show_top_tv_distance);
                aWayShowTopTvDistance.setText(MyWayUtil.getWayDistanceWithUnit(way));

                TextView aWayShowTopTvTime = (TextView) findViewById(R.id.a_way_show_top_tv_time);
                aWayShowTopTvTime.setText(MyWayUtil.getSpendDayWithUnit(way));

                TextView aWayShowTopTvWayPoint = (TextView) findViewById(R.id.a_way_show_top_tv_waypoint);
                aWayShowTopTvWayPoint.setText(MyWayUtil.getWayPointNumWithUnit(way));

                TextView aWayShowTopTvTag = (TextView) findViewById(R.id.a_way_show_top_tv_tag);
                String tagCat = Tag.tagString(way.getTags());
                // The tag row is filled only when the joined tag text is non-empty and is not the
                // literal text "null". Otherwise the view keeps whatever text it already has.
                if (StringUtil.isNotEmpty(tagCat) && !"null".equals(tagCat)) {
                    aWayShowTopTvTag.setText("标签:" + tagCat);
                }

                TextView aWayShowTopTvComments = (TextView) findViewById(R.id.a_way_show_top_tv_comments);
                if (StringUtil.isNotEmpty(way.getComments())) {
                    aWayShowTopTvComments.setText(way.getComments());
                } else {
                    aWayShowTopTvComments.setText(("还未添加线路简介"));
                }
                aWayShowTopTvComments.setOnClickListener(this);

                // 线路封面大图
                wayFrontIv = (ImageView) findViewById(R.id.a_way_show_iv_front_img);
                String frontImg = way.getFrontImg();
                Log.i(TAG, String.format("onWayShow dw=%s", Integer.valueOf(displayWidth)));
                // The bitmap processor resizes each loaded cover to displayWidth before it is
                // shown.
                DisplayImageOptions displayImageOptions = AppApplication.getDisplayImageOptionsBuilder(
                        getBitmapProcessor(displayWidth)).build();
                // A stored image path goes to the image loader after forImageLoaderUrl converts
                // it. Without one, the bundled cover drawable is shown with the same options.
                if (StringUtil.isNotEmpty(frontImg)) {
                    frontImg = ImgUtils.forImageLoaderUrl(frontImg);
                    ImageLoader.getInstance().displayImage(frontImg, wayFrontIv, displayImageOptions);
                } else {
                    LoadLocalImageUtil.getInstance().displayFromDrawable(R.drawable.cover, wayFrontIv,
                            displayImageOptions);
                }

                wayFrontIv.setClickable(true);
                aWayShowLlCenterText = (LinearLayout) findViewById(R.id.a_way_show_ll_center_text);
                aWayShowLlCenterText.setOnClickListener(this);

                // 作者相关信息
                wayShowAtyAuthorInfo.showAuthorInfoByWay();

                // 难度评分，满分5
                showWayDifficultyStars((int) Math.round(way.getLevel()));

                // 显示编辑时需要的信息
                showHideNoPrivilegeViews(way);

                // 底部的导航、分享、收藏图标
                wayShowAtyTab.initBottomTabRadioButtonGroup();

                long initUiEnd = System.currentTimeMillis();
                long initUiCost = initUiEnd - initUiStart;
                Log.i(TAG, String.format("线路基本信息显示完毕，耗时[=%s]ms", initUiCost));

                Log.i(TAG, String.format("way.getWayPointNum()=[%s], way.getWayPointCount()=[%s]",
                        way.getWayPointNum(), way.getWayPointCount()));

                // 线路点列表
                wayPointListAdapter.initData();
                wayPointListAdapter.notifyDataSetChanged();
                // A route with no waypoints gets an empty-state footer. It is added once and not
                // removed here, even if points appear later.
                if (way.getWayPointNum() <= 0) {
                    if (!isFooterInited) {
                        WayShowAtyEmptyWayPoints wayShowAtyEmptyWayPoints = new WayShowAtyEmptyWayPoints(this, way);
                        aWayShowLvMainList.addFooterView(wayShowAtyEmptyWayPoints.getLiWayPointEmptyLlRoot());
                        isFooterInited = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * A route is refused only when it is not the user's own, has no local copy and its mod is
     * "PRIVATE". For example, another user's private route stored locally is still shown. A
     * refusal sends DO_NOT_SHOW_PRIVATE_WAY, which is handled after the current message finishes.
     */
    private boolean checkWayShowPrivilege(WayManager way) {
        boolean isMyWay = way.isMyWay(UserUtil.getLoginUid());
        boolean isInLocal = WayApi.isWayInLocalByUuid(way.getUuid());
        Log.i(TAG, String.format("isMyWay=%s, isInLocal=%s", isMyWay, isInLocal));
        if (!isMyWay && !isInLocal) {
            if ("PRIVATE".equals(way.getMod())) {
                showWayHandler.sendEmptyMessage(MSG_TYPE.DO_NOT_SHOW_PRIVATE_WAY);
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike checkWayShowPrivilege, a local copy does not count here: isInLocal is only logged,
     * and a private route of another user is always refused.
     */
    private boolean checkWayUpdatePrivilege(WayManager way) {
        boolean isMyWay = way.isMyWay(UserUtil.getLoginUid());
        boolean isInLocal = WayApi.isWayInLocalByUuid(way.getUuid());
        Log.i(TAG, String.format("isMyWay=%s, isInLocal=%s", isMyWay, isInLocal));
        if (!isMyWay) {
            if ("PRIVATE".equals(way.getMod())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The edit controls show only for the user's own route while canEdit holds. INVISIBLE hides
     * them but keeps their layout space, so the header does not shift.
     */
    private void showHideNoPrivilegeViews(WayManager way) {
        boolean editbale = false;
        boolean isMyWay = way.isMyWay(UserUtil.getLoginUid());
        Log.i(TAG, "isMyWay=" + isMyWay);
        if (isMyWay && canEdit) {
            editbale = true;
        }
        if (editbale) {
            aWayShowIvTopPopMenu.setVisibility(android.view.View.VISIBLE);
            aWayShowTopLlEdit.setVisibility(android.view.View.VISIBLE);
            aWayShowLlCenterText.setVisibility(android.view.View.VISIBLE);
        } else {
            aWayShowIvTopPopMenu.setVisibility(android.view.View.INVISIBLE);
            aWayShowTopLlEdit.setVisibility(android.view.View.INVISIBLE);
            aWayShowLlCenterText.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * Shows starNum filled stars and fills the rest with empty ones, capped at five. For example,
     * 3 gives stars 1 to 3 on and 4 to 5 off, and 7 is clamped to 5 with all stars on.
     */
    private void showWayDifficultyStars(int starNum) {
        ImageView[] stars = new ImageView[]{(ImageView) findViewById(R.id.a_way_show_top_iv_star1),
                (ImageView) findViewById(R.id.a_way_show_top_iv_star2),
                (ImageView) findViewById(R.id.a_way_show_top_iv_star3),
                (ImageView) findViewById(R.id.a_way_show_top_iv_star4),
                (ImageView) findViewById(R.id.a_way_show_top_iv_star5)};
        int maxStarNum = 5;
        if (starNum > maxStarNum) {
            starNum = maxStarNum;
        }
        int myStarNum = maxStarNum - starNum;
        for (int i = 0; i < starNum; i++) {
            stars[i].setImageResource(R.drawable.star_on);
        }
        if (myStarNum > 0) {
            for (int i = starNum; i < maxStarNum; i++) {
                stars[i].setImageResource(R.drawable.star_off);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UiSwitchUtil.onModifyHeadActivityResult(this, null, new GeneralCallBack() {
            @Override
            public void callback(Object obj) {
                Intent dataIntent = (Intent) obj;
                String path = dataIntent.getExtras().get("camera").toString();
                String imgUrl = ImgUtils.forImageLoaderUrl(path);
                BitmapProcessor bitmapProcessor = getBitmapProcessor(dw);
                DisplayImageOptions displayImageOptions = AppApplication.getDisplayImageOptionsBuilder(bitmapProcessor)
                        .build();

                // loadImageSync blocks the calling thread, here the main thread, until the image
                // is decoded and resized.
                Bitmap bm = ImageLoader.getInstance().loadImageSync(imgUrl, displayImageOptions);
                Log.d("TAG", "照片：" + imgUrl);
                wayFrontIv.setImageBitmap(bm);
                Log.d("TAG", "设置封面");
                WayEditAndShowConstants.FRONT_IMG = path;
                saveFrontImg();
                EventNotifyUtil.notifyWayUpdateEvent(WayEditAndShowConstants.WAY_SHOWING);
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Moves FRONT_IMG into the local copy, clears it, saves a new local version and makes that
     * copy the shown route. When WAY_LOCAL is null, as for a route read only from the server, it
     * shows a toast and saves nothing.
     */
    private void saveFrontImg() {
        WayManager wayLocal = WayEditAndShowConstants.WAY_LOCAL;
        if (wayLocal == null) {
            ToastUtil.show(ctx, "编辑线路丢失");
            return;
        } else {
            wayLocal.setFrontImg(WayEditAndShowConstants.FRONT_IMG);
            WayEditAndShowConstants.FRONT_IMG = "";
            wayLocal.saveNewLocalVersion(ctx);
            WayEditAndShowConstants.WAY_SHOWING = wayLocal;
        }
    }

    @Override
    public void noDoubleClick(View v) {
        String loginUid = UserUtil.getLoginUid();
        switch (v.getId()) {
            case R.id.f_error_network_btn:
                asyncLoadAndShowWay();
                break;
            case R.id.a_way_show_iv_go_back:
                returnBack();
                break;
            case R.id.a_way_show_download_ll:
                onDownloadBtn();
                break;
            case R.id.a_way_show_navi_ll:
                wayShowAtyTab.doNavi();
                break;
            case R.id.a_way_show_share_ll:
                wayShowAtyTab.doShare();
                break;
            case R.id.a_way_show_favorite_ll:
                wayShowAtyTab.doFavorite();
                break;

            case R.id.a_way_show_iv_top_pop_menu:
                Log.i(TAG, "aWayShowIvTopPopMenu click");
                WayManager way = WayEditAndShowConstants.getWayShowing();
                if (way != null && way.isMyWay(loginUid) && canEdit) {

                } else {
                    ToastUtil.show(ctx, "您没有权限编辑该线路");
                    return;
                }
                wayShowTopPopMenu.showMenu(v);
                break;
            case R.id.a_way_show_iv_user_head:
                toUserInfoDetail();
                break;
            case R.id.a_way_show_ll_center_text:
                way = WayEditAndShowConstants.getWayShowing();
                if (way != null && way.isMyWay(loginUid) && canEdit) {

                } else {
                    ToastUtil.show(ctx, "您没有权限编辑该线路");
                    return;
                }
                // The image picker opens with request code 101 only when trytoEditWay allows
                // editing against the server copy.
                if (WayApi.trytoEditWay(this, way.getUuid(), remoteWay)) {
                    UiSwitchUtil.toPickOneImage(this, 101);
                }

                break;
            case R.id.a_way_show_top_ll_edit:
            case R.id.a_way_show_top_tv_comments:
                way = WayEditAndShowConstants.getWayShowing();
                if (way != null && way.isMyWay(loginUid) && canEdit) {

                } else {
                    ToastUtil.show(ctx, "您没有权限编辑该线路");
                    return;
                }
                UiSwitchUtil.toWayCommentEdit(this, way.getUuid(), remoteWay);
                break;
        }
    }

    /**
     * When opened from "waySave", the screen finishes and opens the user's route list. Otherwise
     * it just finishes. In both cases WayMain is told the user came back from this screen.
     */
    private void returnBack() {
        if ("waySave".equals(fromType)) {
            UiSwitchUtil.finish(this);
            UiSwitchUtil.toMyWayList(this, -1,
                    MyWayUtil.getParamMap(UserUtil.getLoginUid(), 1));
        } else {
            UiSwitchUtil.finish(this);
        }
        WayMain.isFromWayShow = true; // 标记从线路详情页返回
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // returnBack runs only on the first press of a held back key; the key event is still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toUserInfoDetail() {
        WayManager way = WayEditAndShowConstants.getWayShowing();
        if (way != null && StringUtil.isNotEmpty(way.getAuthority())) {
            try {
                UiSwitchUtil.toUserInfoDetail(this, way.getAuthority(), way.getAuthorityNick(),
                        way.getAuthorityLogo());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            ToastUtil.show(ctx, "未获取到线路作者信息");
        }
    }

    /**
     * Resizes each decoded bitmap to toWidth through ImgUtils.resizeBmp. Null or zero-sized
     * bitmaps are returned unchanged.
     */
    private BitmapProcessor getBitmapProcessor(final int toWidth) {
        BitmapProcessor bitmapProcessor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    int orignVoice = -1;
                    bitmap = ImgUtils.resizeBmp(null, bitmap, toWidth, orignVoice);
                }
                return bitmap;
            }
        };
        return bitmapProcessor;
    }

    @Override
    protected void onPause() {
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        super.onPause();
        if (wayShowAtyTab != null) {
            wayShowAtyTab.releaseResource();
        }
        if (this.onSyncThread != null) {
            this.onSyncThread.stopThread();
        }
    }

    @Override
    protected void onResume() {
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        if (canResume) {
            canResume = false;
        }
        startCheckSyncThread(null);
        if (this.onSyncThread != null) {
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        destroyAudioPlayerObjs();
        if (this.onSyncThread != null) {
            this.onSyncThread.stopThread();
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }

        // 回收 bitmap 资源
        icon_st.recycle();
        icon_en.recycle();

        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        // 回收bitmap资源
        for (BitmapDescriptor bd : bitmapCache.values()) {
            bd.recycle();
        }
        for (Bitmap bitmap : mBitmapCache) {
            bitmap.recycle();
        }
        bitmapCache.clear();

        destroyAudioPlayerObjs();

        if (wayShowAtyTab != null) {
            wayShowAtyTab.releaseResource();
        }
    }

    private void destroyAudioPlayerObjs() {
        if (wayPointListAdapter != null) {
            wayPointListAdapter.destroyAudioPlayerObjs();
        }
    }

    /**
     * Polling runnable that reads the sync status of one route and turns it into messages for
     * OnDownloadUiHandler. stopFlag starts true, so nothing runs until startThread.
     */
    private class OnSyncThread implements Runnable {

        private boolean stopFlag = true;
        /**
         * showingLogin and showingNetworkError are set once and never reset here, so each notice
         * is sent at most once per runnable.
         */
        boolean showingLogin = false;
        boolean showingNetworkError = false;
        public WayManager way;
        /**
         * Id of the last task seen. When the status belongs to another task, the animation flags
         * are reset so the new task starts from scratch.
         */
        long taskId = 0l;

        OnSyncThread(WayManager way) {
            this.way = way;
        }

        public void setWay(WayManager way) {
            this.way = way;
        }

        @Override
        public void run() {
            Log.i(null, "派发状态消息线程开始");
            while (!this.stopFlag) {
                try {
                    WaySyncStatus sync = WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid());
                    // No status, or a status from a different task, resets all three animation
                    // flags.
                    if (sync == null || !sync.isThisTask(taskId)) {
                        // 动画整体重置
                        initShowProcess = false;
                        finishShowProcess = false;
                        stopShowProcess = false;
                    }

                    if (sync != null) {
                        Log.i(null, "准备派发状态消息");
                        taskId = sync.taskId;
                        if (sync.resourceStatus.waitingLogin) {
                            // The login screen is requested only while the task waits for login
                            // and the user is really logged out.
                            if (!WaySyncTaskManagerApi.SystemStatus.isUserLogin && !this.showingLogin) {
                                this.showingLogin = true;
                                onDownloadUiHandler.sendEmptyMessage(MSG_TYPE.NOTICE_LOGIN);
                            }
                        }

                        if (sync.resourceStatus.waitingNetwork) {
                            if (!WaySyncTaskManagerApi.SystemStatus.isNetWorkOk && !this.showingNetworkError) {
                                this.showingNetworkError = true;
                                onDownloadUiHandler.sendEmptyMessage((MSG_TYPE.NOTICE_NETWORK_ERROR));
                            }
                        }

                        // Searches from the newest message back. A failed run takes the latest
                        // error and a successful run the latest notice; other run states match
                        // nothing. For example, with [notice A, error B, notice C], success picks
                        // C and failure picks B.
                        if (sync.waySyncMsgs.size() > 0) {
                            // 从最新的消息往前找与运行状态对应的消息
                            WaySyncStatus.WaySyncMsg matchedMsg = null;
                            WaySyncStatus.RunStatus runStatus = sync.getRunStatus();
                            for (int index = sync.waySyncMsgs.size() - 1; index >= 0; index--) {
                                WaySyncStatus.WaySyncMsg msg = sync.waySyncMsgs.get(index);
                                if (runStatus == WaySyncStatus.RunStatus.failed) {
                                    if (msg.type == WaySyncStatus.WaySyncMsgType.error) {
                                        matchedMsg = msg;
                                        break;
                                    }
                                } else if (runStatus == WaySyncStatus.RunStatus.success) {
                                    if (msg.type == WaySyncStatus.WaySyncMsgType.notice) {
                                        matchedMsg = msg;
                                        break;
                                    }
                                }
                            }
                            if (matchedMsg != null) {
                                // The noticed mark is kept on the message itself, so the toast
                                // fires once even though the status is read again every 200 ms.
                                if (!matchedMsg.noticed) {
                                    matchedMsg.noticed = true;
                                    String msgStr = matchedMsg.msg;
                                    int type = MSG_TYPE.NOTICE_MSG;
                                    // A time-check error opens the dialog that offers the date
                                    // settings instead of a plain toast.
                                    if (matchedMsg.code == WaySyncStatus.WaySyncMsgCode.timeTimeCheckError) {
                                        type = MSG_TYPE.ERROR_TIME_CHECK;
                                    }
                                    onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(type, msgStr));
                                }
                            }
                        }

                        // 显示最核心动画
                        if (currentWayFileStatus == null || currentWayFileStatus != sync.wayFileStatus) {
                            currentWayFileStatus = sync.wayFileStatus;

                            onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(MSG_TYPE.SHOW_PROGRESS,
                                    sync));
                        }

                        // Sent again on every pass while the task is finished. The handler checks
                        // finishShowProcess, so the finish step runs only once per task.
                        if (sync.isTaskSuccessOrFailed()) {
                            onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(MSG_TYPE.NOTICE_MSG,
                                    sync));
                        }

                        // After the stop has been shown, a stopped status is still sent each pass,
                        // and stopShowProcess in the handler makes the repeats do nothing.
                        if (stopShowProcess) {
                            if (sync.isStop()) {
                                onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(MSG_TYPE.NOTICE_MSG,
                                        sync));
                            }
                        }


                        if (sync.isTaskRunning()) { // 正在运行
                            // 任务超时且距上次超时提示超过10分钟，强制停止同步
                            if (sync.isTaskTimeout()) {
                                if (!showingTimeoutError) {
                                    // More than 600000 ms (10 minutes) must have passed since
                                    // showingTimeoutTime. With its starting value of 0 the first
                                    // timeout passes at once, and the task is stopped by uuid.
                                    if ((System.currentTimeMillis() - showingTimeoutTime) > 10 * 60 * 1000) {
                                        onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(
                                                MSG_TYPE.NOTICE_TIMEOUT, way.getUuid()));
                                        WaySyncTaskManagerApi.stopTask("" + way.getUuid());
                                    }
                                }
                            }

                            // 显示同步进度
                            if (sync.process >= 0) {
                                onDownloadUiHandler.sendMessage(onDownloadUiHandler.obtainMessage(
                                        MSG_TYPE.SHOW_PROGRESS, sync.process));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // 200 ms between passes. An interrupt is only logged and does not end the
                    // loop; only stopFlag does.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i(null, "显示线程结束");
        }

        public void stopThread() {
            // Takes effect on the loop's next check, so the current pass and its sleep still
            // complete.
            this.stopFlag = true;
        }

        public void startThread() {
            // Submits only when stopped, so repeated start calls while the loop runs add no more
            // tasks to the executor.
            if (this.stopFlag) {
                this.stopFlag = false;
                syncShowThreadExecutor.submit(this);
            }
        }
    }

    /**
     * Main-thread handler for the polling loop. Its checks are independent ifs, so one message can
     * match several blocks. For example, NOTICE_MSG with a status object skips the String toast
     * and still reaches the status-object branch.
     */
    private class OnDownloadUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Log.i(TAG, String.format("onDownloadUiHandler MSG_TYPE:%s  %s", new Object[]{msg.what, msg.obj}));
                if (msg.what == MSG_TYPE.NOTICE_LOGIN) {
                    UiSwitchUtil.toLoginWithoutTip(ctx, 9, null);
                }
                if (msg.what == MSG_TYPE.NOTICE_NETWORK_ERROR) {
                    ToastUtil.show(ctx, "请检查网络");
                }
                if (msg.what == MSG_TYPE.NOTICE_TIMEOUT) {
                    showingTimeoutError = true;
                    ToastUtil.show(ctx, "任务超时，请检查网络");
                }
                if (msg.what == MSG_TYPE.ERROR_TIME_CHECK) {
                    DialogUtil.confirm(ctx, "提示", "当前手机时间误差较大，校准手机时间后才能同步线路。", "校准", "取消",
                            new Handler() {
                                public void handleMessage(android.os.Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 1) {
                                        startActivity(new Intent("android.settings.DATE_SETTINGS"));
                                    } else if (msg.what == -1) {
                                    }
                                }
                            });
                }

                if (msg.what == MSG_TYPE.NOTICE_MSG) {
                    if (msg.obj instanceof String) {
                        String note = (String) msg.obj;
                        ToastUtil.show(ctx, note);
                    }
                }

                // Runs for every message type whose obj is non-null, so status objects sent as
                // NOTICE_MSG or SHOW_PROGRESS both reach the animation logic.
                if (msg.obj != null) {
                    WayDownloadSyncAnimProgress downloadProgress = wayDownloadSyncAnimProgress;
                    if (downloadProgress != null) {
                        if (msg.what == MSG_TYPE.SHOW_PROGRESS) {
                            if (msg.obj instanceof Integer) {
                                downloadProgress.setDownloadSyncProgress((Integer) msg.obj);
                            } else if (msg.obj instanceof String) {
                                downloadProgress.setDownloadSyncProgress((String) msg.obj);
                            }
                        }
                        if (msg.obj instanceof WaySyncStatus) {
                            WaySyncStatus sync = (WaySyncStatus) msg.obj;
                            if (sync != null) {
                                // The first live status that has a file status starts the
                                // animation: type 0 for the download statuses and type 1 for the
                                // sync statuses. download_done matches the first condition, so it
                                // gets type 0.
                                if (sync.isTaskLive()) {
                                    if (!initShowProcess) {
                                        WayManager.MyLocalWayFileStatus fileStatus = sync.wayFileStatus;
                                        Log.i(null, "显示初始状态:" + fileStatus);
                                        if (fileStatus != null) {
                                            initShowProcess = true;
                                            if (fileStatus == WayManager.MyLocalWayFileStatus.download_update
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.download_updateing
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.download_done) {
                                                downloadProgress.setProgressType(0);
                                                downloadProgress.startAnim();
                                                downloadProgress.setDownloadSyncProgress("检查更新");
                                            } else if (fileStatus == WayManager.MyLocalWayFileStatus.sync_renew_unsync
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.sync_renew_unsyncing
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.sync_upload_unsync
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.sync_upload_unsyncing
                                                    || fileStatus == WayManager.MyLocalWayFileStatus.download_done) {
                                                downloadProgress.setProgressType(1);
                                                downloadProgress.startAnim();
                                                downloadProgress.setDownloadSyncProgress("检查更新");
                                            }
                                        }
                                    }
                                } else if (sync.isTaskSuccessOrFailed()) {
                                    if (!finishShowProcess) {
                                        Log.i(null, "显示完成状态");
                                        finishShowProcess = true;

                                        localBtnStatusOnSync(sync);
                                        EventNotifyUtil.notifyGetWayNumEvent();
                                    }
                                } else if (sync.isStop()) {
                                    if (!stopShowProcess) {
                                        Log.i(null, "显示停止状态");
                                        stopShowProcess = true;
                                        localBtnStatusOnSync(sync);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Start and end marker icons, created when the activity is constructed and recycled in
     * onDestroy.
     */
    BitmapDescriptor icon_st = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
    BitmapDescriptor icon_en = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
    /**
     * Both caches are recycled and cleared in onDestroy.
     */
    Map<String, BitmapDescriptor> bitmapCache = new HashMap<String, BitmapDescriptor>();
    private Set<Bitmap> mBitmapCache = new HashSet<Bitmap>();

    /**
     * Acts only when event.isTrue(). Code 1003 shows the current WAY_SHOWING again. Codes 1004,
     * 1005 and 1007 read the local copy by the shown route's uuid and show that. Code 1010 starts
     * a download of the shown route.
     */
    public void onEvent(CommonEvent event) {
        Log.i(TAG, "CommonEvent e=" + com.alibaba.fastjson.JSON.toJSONString(event));
        if (event.isTrue()) {

            WayManager wayShowing = WayEditAndShowConstants.WAY_SHOWING;
            if (event.getEventCode() == 1003) {
                onWayShow(wayShowing, dw);
            } else if (event.getEventCode() == 1004
                    || event.getEventCode() == 1005
                    || event.getEventCode() == 1007) {
                if (wayShowing != null && StringUtil.isNotEmpty(wayShowing.getUuid())) {
                    WayManager wayLocal = WayApi.queryLocalWayByUuid(wayShowing.getUuid());
                    onWayShow(wayLocal, dw);
                } else {
                    DialogUtil.info(this, "当前线路为空");
                }
            } else if (event.getEventCode() == 1010) {
                onDownload(wayShowing);
            }
        }
    }

    /**
     * Refreshes the author block from the stored user info after a successful update, but only
     * when the shown route belongs to the logged-in user.
     */
    public void onEvent(UserInfoUpdateEvent event) {
        Log.i(TAG, "UserInfoUpdateEvent e=" + event.isSuccess());
        if (event.isSuccess() && wayShowAtyAuthorInfo != null && WayEditAndShowConstants.getWayShowing().isMyWay(UserUtil.getLoginUid())) {
            Map<String, Object> localUserInfoMap = MyInfoHelper.getLocalUserInfoMap(ctx);
            wayShowAtyAuthorInfo.showAuthorInfoByUserInfo(localUserInfoMap);
        }
    }

    /**
     * Runs on the UI thread. It thins very long tracks and marks the start and end points. It then
     * draws or updates one polyline, shows the points on the map after 1000 ms, and after that
     * starts a timer that copies map snapshots into the header image.
     */
    public void initWayOverlay(List<LocInfoManager> locInfos) {
        Log.i(TAG, String.format("百度地图 initWayOverlay begin..."));
        long initPolylineStart = System.currentTimeMillis();

        // 轨迹点为空时不处理
        if (locInfos == null) {
            return;
        }

        // Only lists longer than 10000 points go through getShowLocInfos: 10000 points are drawn
        // as they are, 10001 are passed through it.
        if (locInfos.size() > 10000) {
            locInfos = WayConstants.getShowLocInfos(locInfos);
        }

        try {
            // 获取经纬度坐标点
            List<LatLng> latLngPoints = LocInfoManager.getLatLngLs(locInfos);
            // Markers and the polyline need at least two points. A single point still goes to
            // delayShowPosOnMap.
            if (latLngPoints != null && latLngPoints.size() > 1) {
                LatLng startPosition = latLngPoints.get(0);
                BitmapDescriptor bitmap = icon_st;
                WayRecordShow.addMark(mBaiduMap, startPosition, bitmap, "开始", 1);

                LatLng endPosition = latLngPoints.get(latLngPoints.size() - 1);
                bitmap = icon_en;
                WayRecordShow.addMark(mBaiduMap, endPosition, bitmap, "结束", 1);
            }

            long initPolylineEnd = System.currentTimeMillis();
            long initPolylineCost = initPolylineEnd - initPolylineStart;
            Log.i(TAG, String.format("百度地图开始、结束图标显示完毕，耗时[=%s]ms", initPolylineCost));

            if (latLngPoints != null && latLngPoints.size() > 1) {
                // The polyline is created once and then only gets new points when called again,
                // for example when the fixed track replaces the raw one.
                if (oldWayFixedPolyline == null) {
                    // Width 4, an ARGB color with full alpha, and z-index 15.
                    PolylineOptions oldWayFixedPolylineOptions = new PolylineOptions().width(4).color(0xFFFF8C00)
                            .zIndex(15)
                            .points(latLngPoints);
                    oldWayFixedPolyline = (Polyline) mBaiduMap.addOverlay(oldWayFixedPolylineOptions);
                } else {
                    oldWayFixedPolyline.setPoints(latLngPoints);
                }
            }

            CommonCallback mapShownCallback = new CommonCallback() {
                @Override
                public void exec(Object param) {
                    TimerCallback timerCallback = new TimerCallback() {
                        @Override
                        public void exec(Object param) {
                            // 页面关闭后停止截图
                            if (isFinishing()) {
                                finish();
                                return;
                            }
                            // A snapshot is taken only while the title strip's top edge is below
                            // its parent's top. A snapshot failure is logged and closes the
                            // screen.
                            if (aWayShowLlTt.getTop() > 0) {
                                BaiduMap.SnapshotReadyCallback baiduMapSnapshotReadyCallback = new BaiduMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap snapshot) {
                                        bmapViewHide.setImageBitmap(snapshot);
                                    }
                                };

                                if (mBaiduMap != null) {
                                    try {
                                        mBaiduMap.snapshot(baiduMapSnapshotReadyCallback);
                                    } catch (Exception e) {
                                        Log.e(null, "baiduMap.snapshot null");
                                        finish();
                                    }
                                }
                            }
                        }
                    };
                    // Scheduled through UiUtils.timerWork with two 1000 ms values.
                    UiUtils.timerWork(ctx, timerCallback, 1000l, 1000l);
                }
            };

            // 显示地图
            long delay = 1000;
            // The map is positioned on the track points after a 1000 ms delay. The snapshot timer
            // starts from mapShownCallback only after that.
            BaiduMapUtils.delayShowPosOnMap(ctx, mBaiduMap, false, null, latLngPoints, delay, mapShownCallback);

            long initPolylineShowEnd = System.currentTimeMillis();
            long initPolylineShowCost = initPolylineShowEnd - initPolylineStart;
            Log.i(TAG, String.format("百度地图显示滤波后的参照线路完毕，耗时[=%s]ms", initPolylineShowCost));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        long initPolylineEnd = System.currentTimeMillis();
        long initPolylineCost = initPolylineEnd - initPolylineStart;
        Log.i(TAG, String.format("百度地图初始化完毕，耗时[=%s]ms", initPolylineCost));
    }

    /**
     * Confirm Handler for the timeout notice. Any answer stamps showingTimeoutTime and clears
     * showingTimeoutError, which starts the 10-minute wait in the polling loop. Answer -1 also
     * stops the task for the uuid in obj.
     */
    private class AlertTimeOut extends Handler {
        Object obj;

        AlertTimeOut(Object obj) {
            this.obj = obj;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showingTimeoutTime = System.currentTimeMillis();
            showingTimeoutError = false;

            Log.i(null, "confirmMsg.what=" + msg.what + " obj=" + obj);
            if (msg.what == 1) {
            } else if (msg.what == -1) {
                WaySyncTaskManagerApi.stopTask("" + obj);
            }
        }
    }


    /**
     * Message codes shared by showWayHandler and OnDownloadUiHandler, with distinct values 0 to
     * 13. They are static but not final, so the handlers compare them with == chains and cannot
     * use a switch.
     */
    public static class MSG_TYPE {
        public static int SHOW_WAY = 0;
        public static int NO_WAY = 1;
        public static int RETURN_BACK = 2;
        public static int SHOW_PROGRESS = 3;
        public static int SHOW_AUTHOR_INFO_BY_WAY = 4;
        public static int SHOW_AUTHOR_INFO_BY_USER_INFO = 5;
        public static int DO_NOT_SHOW_PRIVATE_WAY = 6;
        public static int NOTICE_WAYPOINT_LIST_DATA_CHANGED = 7;
        public static int NOTICE_LOGIN = 8;
        public static int NOTICE_NETWORK_ERROR = 9;
        public static int NOTICE_MSG = 10;
        public static int NOTICE_TIMEOUT = 11;
        public static int ERROR_NETWORK = 12;
        public static int ERROR_TIME_CHECK = 13;
    }
}

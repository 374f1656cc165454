/*
 * Hosts the main screen's three tabs in a RadioGroup driven by FragmentTabAdapter and forwards its
 * lifecycle calls and activity results to the adapter's wayRecordShow, so route recording follows
 * the activity. onCreate sets the layout before initCompoment looks up views and builds
 * tabAdapter, which every later callback dereferences. EventBus-style onEvent handlers switch tabs
 * and toggle a flashing record icon on the way tab. Back presses go through a two-press exit whose
 * outcome depends on the recording state. The static instance and the static exit flag are shared
 * across the process.
 */
package com.duowan.android.xianlu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.MainTabSwitchEvent;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseWithoutSwipeActivity;
import com.duowan.android.xianlu.biz.explor.PopList;
import com.duowan.android.xianlu.biz.my.FragmentPageMy;
import com.duowan.android.xianlu.biz.way.WayMain;
import com.duowan.android.xianlu.biz.way.utils.ScreenLockLocation;
import com.duowan.android.xianlu.broadcast.util.BroadcastSendUtil;
import com.duowan.android.xianlu.common.umeng.UmengVersionChecker;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ShareModule;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 应用主界面
 */
public class MainActivity extends BaseWithoutSwipeActivity implements NoProguardInterface {

    protected static final String TAG = MainActivity.class.getName();

    /**
     * Set in onCreate and returned by getInstance, so other code can reach the current activity
     * without holding a reference to it.
     */
    private static MainActivity instance = null;

    private RadioGroup rgs;
    //底部按钮
    private RadioButton rbWay;
    private RadioButton rbMy;
    //页面
    public List<Fragment> fragments = new ArrayList<Fragment>();
    FragmentTabAdapter tabAdapter;
    //延时任务
    public Handler handler = new Handler();
    PushAgent mPushAgent;

    //录制点
    private AnimationDrawable flashRecPoint;
    private Drawable normalRecPoint;

    //退出
    private static Boolean isExit = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "MainActivity onCreate");

        instance = this;

        super.onCreate(savedInstanceState);

        //设置布局
        setContentView(R.layout.main_tab);

        //渲染参数
        initBase();

        //渲染dom
        initCompoment();

        //发送广播，同步用户线路数据
        BroadcastSendUtil.sendBroadcastToSyncUserWayRel(this);

        //调用录制服务的onCreate
        tabAdapter.wayRecordShow.onCreate(savedInstanceState);
    }

    /**
     * Builds the fragments in the order PopList, WayMain, FragmentPageMy, so their list positions
     * match MainFragmentPage (0, 1, 2) and the child order of the RadioGroup, which toFragment and
     * the tab-switch handler index by position. tabAdapter is created here, so this must finish
     * before any lifecycle callback that uses it.
     */
    private void initCompoment () {
        //消息推送
        mPushAgent = PushAgent.getInstance(this);
        //注册推送服务
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);

        //设置tab和对应的页面
        fragments.add(new PopList());
        fragments.add(new WayMain());
        fragments.add(new FragmentPageMy());
        rgs = (RadioGroup) findViewById(R.id.a_main_tab_rg);

        //设置切换按钮
        rbWay = (RadioButton) findViewById(R.id.a_main_tab_rb_way);
        rbMy = (RadioButton) findViewById(R.id.a_main_tab_rb_my);

        rbMy.setOnClickListener(this);
        //初始化录制点
        flashRecPoint = (AnimationDrawable)getResources().getDrawable(R.drawable.tab_way_btn_rec);
        // The way tab starts with the static icon. The CommonEvent handler swaps in the animated
        // one, which relies on tab_way_btn_rec being an AnimationDrawable for the cast above.
        normalRecPoint = getResources().getDrawable(R.drawable.tab_way_btn);
        rbWay.setCompoundDrawablesWithIntrinsicBounds(null, normalRecPoint, null, null);

        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.a_main_tab_content, rgs);
        //注册tab切换时候的事件处理器
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                System.out.println("Extra---- " + index + " checked!!! ");
                // Switching to the popular tab asks for a refresh only when the stored last-update
                // time is more than 7200 seconds old. For example, 10:00:00 to 12:30:00 is 9000
                // seconds, so event 1001 is posted; exactly two hours is 7200, which is not
                // greater, so nothing is posted. If no time is stored, no refresh is requested.
                if(index == MainFragmentPage.MAIN_POP){

                    //刷新逻辑，如果距离上一次刷新大于2小时
                    String popListLastUpdateTime = UserUtil.fetchData("popwaylist_lastupdate_time");

                    if(!StringUtil.isEmpty(popListLastUpdateTime)){
                        Date lastUpdateTime = DateUtils.stringToDate(popListLastUpdateTime, "yyyy-MM-dd HH:mm:ss");
                        Date now = new Date();
                        Long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - lastUpdateTime.getTime());
                        if(seconds > 60 * 60 * 2){ //两个小时
                            CommonEvent commonEvent = new CommonEvent();
                            commonEvent.setEventCode(1001);
                            EventBus.getDefault().post(commonEvent);
                        }

                    }
                }
            }
        });


        // User info is fetched only when the network is available, but the version check always
        // runs.
        if (BaseTools.isNetworkAvailable(instance)) {
            initUserInfo();
        }
        // 版本更新
        UmengVersionChecker checker = new UmengVersionChecker(this);
        checker.doUpdate();
    }




	/**
	 * With no stored token, the local session is cleared and a logout notification is sent, and
	 * any exception it throws is ignored. Otherwise the login-info URL is requested with the
	 * token. A successful result updates the user info and stores the token again, and a failed
	 * result clears the session as if logged out. A network error does nothing, so the existing
	 * user info is kept.
	 */
	public void initUserInfo() {
        final String userToken = UserUtil.getUserToken();
        if (StringUtil.isEmpty(userToken)) {
            UserUtil.removeUserToken();
            UserUtil.clearUserInfo();
            try {
                EventNotifyUtil.notifyLogoutEvent();
            } catch (Exception e) {
            }
            return;
        }

        // The service path is a format template, and the token fills its placeholder.
        String getLoginUserInfo = String.format(ServicePath.getInstance().getLoginUserInfo, userToken);
        BaseStringRequest request = new BaseStringRequest(getLoginUserInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {
                Result result = BuildServerResult.buildResult(response);
                if (result.isSuccess()) {
                    UserUtil.updateUserInfo(result.getResult());
                    UserUtil.storeToken(userToken);

                } else {
                    UserUtil.removeUserToken();
                    UserUtil.clearUserInfo();
                    try {
                        EventNotifyUtil.notifyLogoutEvent();
                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) ;
        // The request runs asynchronously through the inherited mQueue, so the user info may not
        // be updated yet when onCreate returns.
        mQueue.add(request);


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Clicks from rbMy reach here, but no view id is handled locally beyond the inherited
        // onClick.
        switch (view.getId()) {
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.i(TAG, "enter onNewIntent");

        super.onNewIntent(intent);

        // Replacing the stored intent lets the next onResume read this intent's showFragmentIndex
        // extra instead of the old one.
        setIntent(intent);
    }

    /**
     * The event's tab index must be a valid child position of rgs (0 to 2), or getChildAt returns
     * null and the cast call throws.
     */
    public void onEvent(final MainTabSwitchEvent event) {
        ((RadioButton) rgs.getChildAt(event.getTabIndex())).setChecked(true);
        tabAdapter.showTab(event.getTabIndex());
    }

    public void toFragment(int index){
        RadioButton radioButton = ((RadioButton)rgs.getChildAt(index));
        // wayRecordShow gets the first say on the switch; the tab changes only when it returns
        // false.
        boolean isRecoding = tabAdapter.wayRecordShow.onCheckedChanged(radioButton.getId());
        if(!isRecoding){
            radioButton.setChecked(true);
            tabAdapter.showTab(index);
        }
    }

    /**
     * 解析服务器返回的结果
     */
    private Result buildResult(String response) {
        Result result = new Result();
        try {
            JSONObject resultMap = JSON.parseObject(response,JSONObject.class);

            if (resultMap.getBoolean("success")) {
                result.setSuccess(true);
                result.setResultMap(JSON.parseObject(resultMap.getString("message")));
            } else {
                result.setSuccess(false);
                result.setMessage(resultMap.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setError(true);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        //释放资源
        tabAdapter.wayRecordShow.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        //位置服务
        if(screenLockLocation != null){
            screenLockLocation.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        Log.i(TAG, "MainActivity onStop");

        tabAdapter.wayRecordShow.onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        //调用录制服务的onPause
        Log.i(TAG, "MainActivity onPause");
        tabAdapter.wayRecordShow.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Back is routed to exitBy2Click, and super.onKeyDown is not called for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }

    /**
     * On the first press, wayRecordShow.onBackPressed(false) decides: 2 means no prompt and the
     * window stays unarmed; 1 means a prompt about recording in the background; any other value
     * shows the plain exit prompt. The window closes 5000 ms later from the Timer's own thread. On
     * a second press inside the window, onBackPressed(true) greater than 0 sends the task to the
     * background so recording goes on; otherwise the activity finishes.
     */
    private void exitBy2Click() {
        if (!isExit) {
            //需要根据状态不同处理后台退出


            String message = "再按一次退出程序";
            //录制状态返回2时不提示
            if(tabAdapter.wayRecordShow.onBackPressed(false) != 2){
                if(tabAdapter.wayRecordShow.onBackPressed(false) == 1){
                    message = "正在记录线路，再按一次后台运行";
                }
                isExit = true;
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 5000);
            }

        } else {
            //最后关闭程序清空资源
            if(tabAdapter.wayRecordShow.onBackPressed(true)>0){

                // The activity stays alive behind other apps instead of being finished.
                moveTaskToBack(true);
                return;
            }

            Log.i(TAG,"call finish");
            this.finish();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //友盟
        Log.i(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The result also goes to the share module's SSO handler for this request code, when one
        // is configured.
        tabAdapter.wayRecordShow.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = ShareModule.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"MainActivity onResume");
        super.onResume();
        //调用录制服务的onResume
        tabAdapter.wayRecordShow.onResume();

        // The extra is a string index set by whatever launched the activity, and it must parse as
        // an integer or Integer.parseInt throws. The value -1 means stay on the current tab. After
        // switching, the extra is blanked so later resumes do not switch again.
        String showFragmentIndex = getIntent().getStringExtra("showFragmentIndex");
        Log.i(TAG,"MainActivity showFragmentIndex=" + showFragmentIndex);

        if(StringUtil.isNotEmpty(showFragmentIndex)){
            int index = Integer.parseInt(showFragmentIndex);
            if(index != -1){
                toFragment(index);
                getIntent().putExtra("showFragmentIndex", "");
            }

        }

        //启动位置服务
        if(screenLockLocation == null ){
            // The location service is created and started on the first resume only, and onDestroy
            // stops it.
            screenLockLocation = new ScreenLockLocation(this);
            screenLockLocation.start();
        }



    }

    public void onEvent(final CommonEvent e) {

        Log.i(TAG,"MainActivity CommonEvent e=" + JSON.toJSONString(e));

        // Only code 1002 is handled here. A true flag starts the animated record icon and the
        // recording label; false stops it and restores the static icon and the road label.
        if(e.getEventCode() == 1002){
            if(e.isTrue()){
                rbWay.setCompoundDrawablesWithIntrinsicBounds(null, flashRecPoint, null, null);
                flashRecPoint.start();
                rbWay.setText(R.string.main_tab_record_name);
            }else{
                flashRecPoint.stop();
                rbWay.setCompoundDrawablesWithIntrinsicBounds(null, normalRecPoint, null, null);
                rbWay.setText(R.string.main_tab_road_name);
            }
        }
    }

    /** 底部tab对应的页面序号 */
    public static class MainFragmentPage{
        /**
         * These values are tab positions that match the fragment list order and the RadioGroup
         * child order.
         */
        public static int MAIN_POP = 0;
        public static int MAIN_WAY = 1;
        public static int MAIN_MY = 2;
    }
    //推送注册
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            // The callback hops onto handler, which was created with the activity on its thread,
            // before it reads and logs the registration id.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //注册成功后通过getRegistrationId()得到deviceToken
                    String device_token = mPushAgent.getRegistrationId();

                    Log.i(TAG, "device_token:" + device_token);
                }
            });
        }
    };

    private ScreenLockLocation screenLockLocation;
    //保持唤醒状态
    private PowerManager.WakeLock wakeLock;
    /**
     * A partial wake lock with ON_AFTER_RELEASE is created and acquired only when none is held, so
     * repeated calls do nothing until releaseWakeLock clears the field.
     */
    private void acquireWakeLock(){
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, MainActivity.class.getSimpleName());

            if (wakeLock != null) {

                wakeLock.acquire();

                Log.i(MainActivity.TAG,"acquireWakeLock wakeLock=" + wakeLock);
            }
        }



    }

    private void releaseWakeLock(){

        // Nulling the field after release lets the next acquireWakeLock create and acquire a fresh
        // lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;

            Log.i(MainActivity.TAG,"releaseWakeLock wakeLock=" + wakeLock);
        }


    }
}

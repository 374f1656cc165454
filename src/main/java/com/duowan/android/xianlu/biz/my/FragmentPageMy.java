/*
 * Drives the "my" tab: a login or logged-out header, the profile (avatar, nickname, sex icon,
 * area), counts of routes in four categories, and navigation from each row. onActivityCreated
 * binds views, creates MyInfoHandler and the Volley queue, then calls loadInfoAsync, which starts
 * a worker thread. That thread either requests the profile from the server or reads route counts
 * locally, and every result is posted as an FpmMsgType message to the handler, which updates the
 * views on the main thread. Profile loading falls back to a cached JSON file when the request
 * fails, the network is down or unsubmitted local edits exist. Event-bus onEvent methods re-run
 * the refresh after login, logout, profile edits or one common event code.
 */
package com.duowan.android.xianlu.biz.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.bus.LoginEvent;
import com.duowan.android.xianlu.biz.bus.LogoutEvent;
import com.duowan.android.xianlu.biz.bus.UserInfoUpdateEvent;
import com.duowan.android.xianlu.biz.my.fragment.MyInfoFragment;
import com.duowan.android.xianlu.biz.my.fragment.MyWayFragment;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Map;

public class FragmentPageMy extends BaseFragment implements NoProguardInterface {
    private static final String tag = FragmentPageMy.class.getName();

    public static final int REQUEST_CODE_MODIFY_INFO = 100;

    protected RequestQueue mQueue;
    
    /**
     * Last avatar URL taken from profile data by updateView.
     */
    private String headUrl;
    
    private Activity activity;

    public static ViewPager mViewPager;

    LinearLayout fMyInfoLlInfoLogin; // 显示登录路书个人信息

    LinearLayout fMyInfoLlInfoUnLogin; // 显示未登录的提示布局

    ImageView fMyInfoIvHead; // 头像

    TextView fMyInfoTvNick; // 昵称

    ImageView fMyInfoIvSex; // 性别

    TextView fMyInfoTvArea; // 个人所在地

    ImageView fMyInfoIvMsg; // 消息图标

    LinearLayout fMyTrWayPass; // 通过的路书

    LinearLayout fMyTrWayDownload; // 下载的路书

    LinearLayout fMyTrWayFavorite; // 收藏的路书

    LinearLayout fMyTrWayImport; // 导入的路书

    LinearLayout fMyTrWaySet; // 设置

    TextView fMyTvPassNum;

    TextView fMyTvDownloadNum;

    TextView fMyTvFavoriteNum;

    TextView fMyTvImportNum;

    /**
     * 个人信息子页面
     */
    MyInfoFragment myInfoFragment;

    /**
     * 线路子页面
     */
    MyWayFragment myRoadFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_with_ptr, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBase();
        initView();
        initOnclickEvent();
        // The header visibility is set from login state first, and the built-in avatar is drawn
        // until updateView replaces it with the remote logo.
        showMyInfoArea();
        showDefaultHead();

        // The queue and the handler created in initView must both exist before loadInfoAsync,
        // because getMyInfo adds to mQueue and every result goes through handler.
        mQueue = RequestQueueSingleton.getRequestQueue(getActivity());

        loadInfoAsync(true, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        activity = getActivity();
        fMyInfoLlInfoLogin = (LinearLayout) getView().findViewById(R.id.f_myinfo_ll_info_login);
        fMyInfoLlInfoUnLogin = (LinearLayout) getView().findViewById(R.id.f_myinfo_ll_info_unlogin);
        fMyInfoIvHead = (ImageView) getView().findViewById(R.id.f_myinfo_iv_head);
        fMyInfoTvNick = (TextView) getView().findViewById(R.id.f_myinfo_tv_nick);
        fMyInfoIvSex = (ImageView) getView().findViewById(R.id.f_myinfo_iv_sex);
        fMyInfoTvArea = (TextView) getView().findViewById(R.id.f_myinfo_tv_area);
        fMyInfoIvMsg = (ImageView) getView().findViewById(R.id.f_myinfo_iv_msg);
        fMyTrWayPass = (LinearLayout) getView().findViewById(R.id.f_my_tr_way_pass);
        fMyTrWayDownload = (LinearLayout) getView().findViewById(R.id.f_my_tr_way_download);
        fMyTrWayFavorite = (LinearLayout) getView().findViewById(R.id.f_my_tr_way_favorite);
        fMyTrWayImport = (LinearLayout) getView().findViewById(R.id.f_my_tr_way_import);
        fMyTrWaySet = (LinearLayout) getView().findViewById(R.id.f_my_tr_way_set);

        fMyTvPassNum = (TextView) getView().findViewById(R.id.f_my_tv_pass_num);
        fMyTvDownloadNum = (TextView) getView().findViewById(R.id.f_my_tv_download_num);
        fMyTvFavoriteNum = (TextView) getView().findViewById(R.id.f_my_tv_favorite_num);
        fMyTvImportNum = (TextView) getView().findViewById(R.id.f_my_tv_import_num);

        // A Handler built with no Looper binds to the creating thread; initView runs from
        // onActivityCreated on the main thread, so handleMessage touches views on that thread.
        handler = new MyInfoHandler();
    }

    private void initOnclickEvent() {
        fMyInfoLlInfoLogin.setOnClickListener(this);
        fMyInfoLlInfoUnLogin.setOnClickListener(this);
        fMyInfoIvHead.setOnClickListener(this);
        fMyInfoIvMsg.setOnClickListener(this);
        fMyTrWayPass.setOnClickListener(this);
        fMyTrWayDownload.setOnClickListener(this);
        fMyTrWayFavorite.setOnClickListener(this);
        fMyTrWayImport.setOnClickListener(this);
        fMyTrWaySet.setOnClickListener(this);
    }

    private void showMyInfoArea() {
        if (UserUtil.isLogin()) {
            fMyInfoLlInfoLogin.setVisibility(View.VISIBLE);
            fMyInfoLlInfoUnLogin.setVisibility(View.GONE);
        } else {
            fMyInfoLlInfoLogin.setVisibility(View.GONE);
            fMyInfoLlInfoUnLogin.setVisibility(View.VISIBLE);
            // Resetting the avatar on the logged-out path stops a previous user's picture from
            // staying visible.
            showDefaultHead();
        }
    }

    /**
     * <p>
     * 异步加载
     * </p>
     * 
     * @param reloadUserInfo
     * @param reloadWayNum
     */
    private void loadInfoAsync(final boolean reloadUserInfo, final boolean reloadWayNum) {
        // A new thread per call runs both loads in turn. getMyInfo only enqueues a request and
        // returns, while getWayNum reads the local counts on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, String.format("loadInfoAsync reloadUserInfo=%s, reloadWayNum=%s", reloadUserInfo, reloadWayNum));
                if(reloadUserInfo){
                    getMyInfo();
                }
                if(reloadWayNum){
                    getWayNum();
                }
            }
        }).start();
    }

    private void showDefaultHead() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.headpic);
        ImgUtils.setCircleBitmap(fMyInfoIvHead, bm);
    }

    @Override
    public void onClick(View v) {
        Log.w(tag, "onClick v.getId()=" + v.getId());
        super.onClick(v);
        switch (v.getId()) {
            // The second argument to getParamMap is the route category: 1 pass, 3 download, 4
            // favorite, 2 import. These are the same keys updateWayNum reads, so each row opens
            // the list its counter describes.
            case R.id.f_my_tr_way_pass:
                UiSwitchUtil.toMyWayList(getActivity(), Activity.RESULT_OK,
                        MyWayUtil.getParamMap(UserUtil.getLoginUid(), 1));
                break;
            case R.id.f_my_tr_way_download:
                UiSwitchUtil.toMyWayList(getActivity(), Activity.RESULT_OK,
                        MyWayUtil.getParamMap(UserUtil.getLoginUid(), 3));
                break;
            case R.id.f_my_tr_way_favorite:
                // Favorites alone check login here; the other list rows open directly.
                toWayFavorite();
                break;
            case R.id.f_my_tr_way_import:
                UiSwitchUtil.toMyWayList(getActivity(), Activity.RESULT_OK,
                        MyWayUtil.getParamMap(UserUtil.getLoginUid(), 2));
                break;
            case R.id.f_my_tr_way_set:
                UiSwitchUtil.toMySet(getActivity());
                break;
            case R.id.f_myinfo_iv_msg:
                UiSwitchUtil.toMessageInfo(getActivity());
                break;
            // The avatar and both header layouts lead to the same place: profile editing when
            // logged in, login otherwise.
            case R.id.f_myinfo_iv_head:
                toModifyInfo();
                break;
            case R.id.f_myinfo_ll_info_login:
                toModifyInfo();
                break;
            case R.id.f_myinfo_ll_info_unlogin:
                toModifyInfo();
                break;
            case R.id.loginBtn:
                UiSwitchUtil.toLoginWithoutTip(getActivity());
                break;
            default:
                Log.i(tag, "无按钮点击事件");
                break;
        }
    }

    private void toWayFavorite() {
        if (UserUtil.isLogin()) {
            UiSwitchUtil.toMyWayList(getActivity(), Activity.RESULT_OK,
                    MyWayUtil.getParamMap(UserUtil.getLoginUid(), 4));
        } else {
            // When logged out, the favorites category (4) is passed to the login screen along with
            // code 1, instead of opening the list.
            UiSwitchUtil.toLoginWithoutTip(getActivity(), 1,
                    MyWayUtil.getParamMap(UserUtil.getLoginUid(), 4));
        }
    }

    private void toModifyInfo() {
        if (UserUtil.isLogin()) {
            UiSwitchUtil.toMyInfoModify(getActivity());
        } else {
            // Login is opened with code 0 and no parameters, unlike the favorites path.
            UiSwitchUtil.toLoginWithoutTip(getActivity(), 0, null);
        }
    }

    /**
     * 获取用户信息
     */
    public void getMyInfo() {
        if (UserUtil.isLogin()) {
            // The server is skipped while unsubmitted profile edits exist, so a fetch cannot
            // overwrite them; the cached copy is shown instead.
            if (BaseTools.isNetworkAvailable(activity) && !MyInfoHelper.hasUnSubmitUserInfo(this.activity)) {
                String token = UserUtil.getUserToken();
                String uid = UserUtil.getLoginUid();
                // The format receives uid twice and then the token, matching the template's three
                // placeholders in order.
                String url = String.format(ServicePath.getInstance().getUserInfo, uid, uid, token);
                BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Result result = BuildServerResult.buildUserInfo(response);
                            if (result.isSuccess()) {
                                if (result.getResultMap() != null) {
                                    Map<String, Object> map = result.getResultMap();
                                    // The fresh map is posted for display first, then written to
                                    // the USER_INFO cache so later fallbacks show this copy.
                                    noticeUIThread(FpmMsgType.UPDATE_VIEW, map);
                                    /* 刷新缓存文件 */
                                    FileCacheUtil.writeCacheFile(activity, FileCacheType.USER_INFO, JSON.toJSONString(map));
                                } else {
                                    Log.e(tag, result.getMessage());
                                    noticeUIThread(FpmMsgType.SHOW_LOCAL_USER_INFO, null);
                                }
                            } else {
                                Log.e(tag, result.getMessage());
                                noticeUIThread(FpmMsgType.SHOW_LOCAL_USER_INFO, null);
                            }
                        } catch (Exception e) {
                            // An exception inside this listener is only logged and posts nothing,
                            // so the header keeps whatever it showed before.
                            Log.e(tag, e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, error.getMessage(), error);
                        noticeUIThread(FpmMsgType.SHOW_LOCAL_USER_INFO, null);
                    }
                });
                mQueue.add(request);
            } else {
                Log.e(tag, "network is unavailable");
                noticeUIThread(FpmMsgType.SHOW_LOCAL_USER_INFO, null);
            }
        } else {
            // When logged out nothing is posted, so the header stays as showMyInfoArea left it.
            Log.w(tag, "user is not login");
        }
    }

    /**
     * 获取各种类型路书的数量
     */
    public void getWayNum() {
        // Runs on the worker thread; the category-to-count map goes to the handler, which applies
        // it through updateWayNum.
        noticeUIThread(FpmMsgType.UPDATE_WAY_NUM, UserWayRelHelper.getAllWayTypeNum(getActivity()));
    }

    /**
     * 更新个人资料显示
     * 
     * @param uInfoMap
     */
    private void updateView(Map<String, Object> uInfoMap) {
        Log.i(tag, "updateView, uInfoMap=" + JSON.toJSONString(uInfoMap));
        headUrl = MapUtil.getString(uInfoMap, "logo");
        // An empty logo leaves the current avatar in place, which is the default picture after
        // showDefaultHead.
        if (!TextUtils.isEmpty(headUrl)) {
            DisplayImageOptions dio = AppApplication.getDisplayCircleImageOptionsBuilder().build();
            ImageLoader.getInstance().displayImage(headUrl, fMyInfoIvHead, dio);
        }
        fMyInfoTvNick.setText(MapUtil.getString(uInfoMap, "nick"));
        // Any value other than "female", including a missing one, shows the male icon.
        if ("female".equals(MapUtil.getString(uInfoMap, "sex"))) {
            fMyInfoIvSex.setImageResource(R.drawable.ico_female);
        } else {
            fMyInfoIvSex.setImageResource(R.drawable.ico_male);
        }
        fMyInfoTvArea.setText(MapUtil.getString(uInfoMap, "area"));
        // The view can already be gone when a delayed message arrives, hence the null check.
        if(getView()!=null){
            getView().invalidate();
        }
    }

    private void updateWayNum(Map<String, String> wayTypeNumMap) {
        // Keys are the category numbers as strings, with "0" passed as the fallback. For example,
        // a map of {"1":"5","4":"2"} shows 5 passed, 2 favorites, and 0 for download and import.
        fMyTvPassNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(1), "0"));
        fMyTvDownloadNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(3), "0"));
        fMyTvFavoriteNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(4), "0"));
        fMyTvImportNum.setText(MapUtil.getString(wayTypeNumMap, String.valueOf(2), "0"));
        
         Log.i(tag, "updateWayNum done, wayTypeNumMap=" +
         JSON.toJSONString(wayTypeNumMap));
    }

    /**
     * 显示本地缓存的用户信息
     */
    public void showLocalUserInfoHis() {
        // The cache type comes from MyInfoHelper, while getMyInfo writes under
        // FileCacheType.USER_INFO.
        String jsonStr = FileCacheUtil.readCacheFile(activity, MyInfoHelper.getUserInfoFileCacheType(activity));
        Log.i(tag, "showLocalUserInfoHis jsonStr="+jsonStr);
        // An empty cache shows nothing and leaves the current header; only a parse result of null
        // raises the error dialog.
        if (!StringUtil.isEmpty(jsonStr)) {
            Map<String, Object> uInfoMap = JSON.parseObject(jsonStr, Map.class);
            if (uInfoMap == null) {
                DialogUtil.error(activity, "提示", "网络异常，获取用户信息失败。");
            } else {
                updateView(uInfoMap);
            }
        }
    }

    /**
     * Messages reach handleMessage in the order sent, on the handler's thread, so worker-thread
     * results never touch views directly.
     */
    private void noticeUIThread(int type, Object value) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = value;
        handler.sendMessage(msg);
    }

    /**
     * Values for Message.what that noticeUIThread sends and MyInfoHandler dispatches on.
     */
    public static class FpmMsgType {
        /* 更新显示 */
        public static final int UPDATE_VIEW = 0;

        /* 读取文件缓存显示文件 */
        public static final int SHOW_LOCAL_USER_INFO = 1;

        /* 显示网络错误页面 */
        public static final int SHOW_ERROR_NETWORK_PAGE = 2;

        /* 更新路书数量 */
        public static final int UPDATE_WAY_NUM = 3;

    }
    
    public void onEvent(LoginEvent event) {
        Log.i(tag, "LoginEvent e=" + event.isSuccess());
        if(event.isSuccess()){
            showMyInfoArea();
            // After login, both the profile and the counts are reloaded.
            onRefresh(true, true);
        }
    }
    
    public void onEvent(LogoutEvent event) {
        Log.i(tag, "LogoutEvent e=" + event.isSuccess());
        if(event.isSuccess()){
            showMyInfoArea();
            // After logout only the counts reload, since getMyInfo does nothing once the user is
            // logged out.
            onRefresh(false, true);
        }
    }

    public void onEvent(UserInfoUpdateEvent event) {
        Log.i(tag, "UserInfoUpdateEvent e=" + event.isSuccess());
        if(event.isSuccess()){
            // Profile edits are read back from the local cache rather than fetched from the
            // server.
            showLocalUserInfoHis();
        }
    }
    
    public void onEvent(CommonEvent event) {
        Log.i(tag, "CommonEvent e=" + JSON.toJSONString(event));
        // Only code 1009 with a true flag refreshes the counts; every other common event is just
        // logged.
        if(event.isTrue() && event.getEventCode() == 1009){
            onRefresh(false, true);
        }
    }

    /**
     * 刷新数据<p>
     * @param reloadUserInfo
     * @param reloadWayNum
     */
    public void onRefresh(boolean reloadUserInfo, boolean reloadWayNum) {
        loadInfoAsync(reloadUserInfo, reloadWayNum);
    }

    /**
     * Expects an object with a boolean "success" and a "message" field. On success "message" must
     * itself hold JSON, which becomes the result map; otherwise it is kept as the error text. Any
     * parse failure, including a missing "success" that cannot unbox, is caught and marks the
     * result as an error.
     */
    protected Result buildResult(String responseWay) {
        Result result = new Result();
        try {
            JSONObject jsonData = JSON.parseObject(responseWay, JSONObject.class);
            boolean success = jsonData.getBoolean("success");
            if (success) {
                /* 设置成功标记 */
                result.setSuccess(true);
                /* 设置路书数据 */
                result.setResultMap(JSON.parseObject(jsonData.getString("message")));
            } else {
                result.setSuccess(false);
                result.setMessage(jsonData.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setError(true);
        }

        return result;
    }
    
    /**
     * The casts rely on the senders: UPDATE_VIEW carries the server's result map, and
     * UPDATE_WAY_NUM carries the map from UserWayRelHelper. Codes with no branch here are ignored.
     */
    public class MyInfoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FpmMsgType.UPDATE_VIEW) {
                Map<String, Object> uInfoMap = (Map<String, Object>) msg.obj;
                updateView(uInfoMap);
            } else if (msg.what == FpmMsgType.SHOW_LOCAL_USER_INFO) {
                showLocalUserInfoHis();
            } else if (msg.what == FpmMsgType.UPDATE_WAY_NUM) {
                Map<String, String> wayTypeNumMap = (Map<String, String>) msg.obj;
                updateWayNum(wayTypeNumMap);
            }
        }
        
    }
    
    /**
     * Assigned in initView; it is null until then, so noticeUIThread cannot be used earlier.
     */
    public MyInfoHandler handler;
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected boolean isStickyAvailable() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged here before going to the base class; this fragment does no
        // handling of its own.
        Log.i(tag, "requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

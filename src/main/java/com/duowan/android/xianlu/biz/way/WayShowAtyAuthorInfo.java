/*
 * Shows the author of the way being viewed, as a round avatar and a nickname, in two views of the
 * host activity, and opens that user's detail page when the avatar is tapped. getAuthorInfo
 * chooses the data source: offline, or with unsubmitted profile edits, it falls back to the author
 * fields stored on the way; otherwise it asks the server. Each outcome is posted to the handler
 * given at construction, tagged with a WayShowAty.MSG_TYPE that names which of showAuthorInfoByWay
 * or showAuthorInfoByUserInfo fits it. Both show methods set only the views they have data for and
 * leave the others unchanged.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Map;

/**
 * 展示线路浏览，展示线路上传人的信息
 */
public class WayShowAtyAuthorInfo implements View.OnClickListener {
    private static final String tag = WayShowAtyAuthorInfo.class.getName();

    private Activity activity;
    /**
     * getAuthorInfo never touches the views directly; it only posts its results as messages to
     * this handler.
     */
    Handler showWayHandler;

    ImageView wayUserHeadIv;
    TextView wayUserNickTv;

    public WayShowAtyAuthorInfo(Activity activity, Handler showWayHandler) {
        this.activity = activity;
        this.showWayHandler = showWayHandler;

        // The views are looked up during construction, so the activity's content view must already
        // be set.
        initView();
    }

    private void initView() {
        wayUserHeadIv = (ImageView) activity.findViewById(R.id.a_way_show_iv_user_head);
        wayUserNickTv = (TextView) activity.findViewById(R.id.a_way_show_tv_user_nick);

        wayUserHeadIv.setOnClickListener(this);
    }

    /**
     * 展示作者信息，通过传人线路展示
     */
    public void showAuthorInfoByWay() {

        // The way comes from a shared holder; when it is null nothing on screen changes.
        WayManager way = WayEditAndShowConstants.getWayShowing();
        if (way != null) {
            // 展示线路作者图片
            String logo = way.getAuthorityLogo();
            // Falls back to a head URL derived from the way when no authority logo is set. A logo
            // of one character or less is skipped, which keeps the current avatar.
            if (StringUtil.isEmpty(logo)) {
                logo = MyWayUtil.getUserHeadUrl(way);
            }
            if (logo != null && logo.length() > 1) {
                ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(logo), wayUserHeadIv,
                        AppApplication.getDisplayCircleImageOptionsBuilder().build());
            }
            // 显示用户昵称
            String userNick = way.getAuthorityNick();
            if (StringUtil.isNotEmpty(userNick)) {
                wayUserNickTv.setText(userNick);
            }
        }
    }

    /**
     * 展示作者信息，通过从服务器获取的信息展示
     * 
     * @param uInfoMap
     */
    public void showAuthorInfoByUserInfo(Map<String, Object> uInfoMap) {
        // Reads the logo and nick entries of the server map with the same length and emptiness
        // checks as showAuthorInfoByWay.
        Log.i(tag, "updateView, uInfoMap=" + JSON.toJSONString(uInfoMap));

        // 展示图片
        String logo = MapUtil.getString(uInfoMap, "logo");
        if (logo != null && logo.length() > 1) {
            ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(logo), wayUserHeadIv,
                    AppApplication.getDisplayCircleImageOptionsBuilder().build());
        }
        // 显示用户昵称
        String userNick = MapUtil.getString(uInfoMap, "nick");
        if (StringUtil.isNotEmpty(userNick)) {
            wayUserNickTv.setText(userNick);
        }
    }

    /**
     * 点击事件回调方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.a_way_show_iv_user_head: // 点击用户头像
            toUserInfoDetail();
            break;
        default:
            break;
        }
    }

    /**
     * 进入用户信息详情
     */
    private void toUserInfoDetail() {
        WayManager way = WayEditAndShowConstants.getWayShowing();
        // Needs the way's author id; the nickname and logo are passed along as they are, and a
        // failure to open the page is only logged.
        if (way != null && StringUtil.isNotEmpty(way.getAuthority())) {
            try {
                String userId = way.getAuthority();
                UiSwitchUtil.toUserInfoDetail(activity, userId, way.getAuthorityNick(), way.getAuthorityLogo());
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
            }
        } else {
            ToastUtil.show(activity, "未获取到线路作者信息");
        }
    }

    /**
     * 从服务器获取用户信息，结果交给UI主线程展示
     */
    public void getAuthorInfo() {
        // Without a login nothing is requested and no message is posted, so the views keep
        // whatever they already show.
        if (!UserUtil.isLogin()) {
            Log.w(tag, "user is not login");
            return;
        }

        // Unsubmitted local profile edits also skip the server, so the way's stored author fields
        // are shown instead.
        if (!BaseTools.isNetworkAvailable(activity)
                || MyInfoHelper.hasUnSubmitUserInfo(activity)) {// 网络不可用，或者有未提交的资料，先不请求服务器后台
            Log.e(tag, "network is unavailable");
            noticeUIThread(WayShowAty.MSG_TYPE.SHOW_AUTHOR_INFO_BY_WAY, null);
            return;
        }

        RequestQueue mRequestQueue = RequestQueueSingleton.getRequestQueue(activity);
        String newUserToken = UserUtil.getUserToken();

        Log.i(tag, "activity=" + activity);
        String userId = UserUtil.getLoginUid();
        // The format receives the logged-in uid in two slots, followed by the current token.
        String url = String.format(ServicePath.getInstance().getUserInfo, userId, userId, newUserToken);
        Log.w(tag, "getUserInfo url=" + url);

        BaseStringRequest userInfoRequest = new BaseStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 获取用户信息
                    Result result = BuildServerResult.buildUserInfo(response);
                    // A successful result forwards its map; a failed one falls back to the way's
                    // fields. An exception while parsing is only printed, and then no message is
                    // posted.
                    if (result.isSuccess()) {
                        Map resultMap = result.getResultMap();
                        noticeUIThread(WayShowAty.MSG_TYPE.SHOW_AUTHOR_INFO_BY_USER_INFO, resultMap);
                    } else {
                        Log.e(tag, result.getMessage());
                        noticeUIThread(WayShowAty.MSG_TYPE.SHOW_AUTHOR_INFO_BY_WAY, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
                // Network or server errors also fall back to the way's own author fields.
                noticeUIThread(WayShowAty.MSG_TYPE.SHOW_AUTHOR_INFO_BY_WAY, null);
            }
        });

        mRequestQueue.add(userInfoRequest);
    }

    /**
     * 消息传递给UI主线程
     * 
     * @param msgType 消息类型
     * @param uInfoMap 用户信息
     */
    private void noticeUIThread(int msgType, Object uInfoMap) {
        // obj is null for the by-way fallback and holds the result map for server data.
        Message message = new Message();
        message.what = msgType;
        message.obj = uInfoMap;
        showWayHandler.sendMessage(message);
    }

}

/*
 * Shows another user's profile screen: nickname, round head image, sex icon and area, plus a
 * button to follow or unfollow that user. The nick and logo from the launching intent are shown
 * first, then a server query over the shared Volley queue fetches the profile. Both paths post a
 * map to UserInfoHandler, whose UPDATE_VIEW case runs updateView on the main thread.
 * onActivityCreated must create the handler and look up the views before either path runs. Follow
 * state lives only in the button's text, which clickAttention reads to pick a request and the
 * reply handlers rewrite.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.common.image.ImageBitmapCache;
import com.duowan.android.xianlu.common.image.ImageCacheLoader;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.ui.widget.dialog.AlertDialog;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UserInfoFragment extends Fragment implements View.OnClickListener {
    private String tag = UserInfoFragment.class.getSimpleName();
    private Context ctx;
    protected RequestQueue mQueue;
    /**
     * Volley image loader over the shared queue and an ImageBitmapCache, built in onCreate; only
     * loadHeadImage2 uses it.
     */
    private ImageLoader imageLoader;
    /**
     * Logo url from the last map passed to updateView; loadHeadImage uses it as its cache key.
     */
    private String headUrl;
    /**
     * Created in onActivityCreated; noticeUIThread dereferences it, so nothing may post before
     * that point.
     */
    private UserInfoHandler handler;
    private AlertDialog alertDialog;
    /**
     * loginUid and userUid fill the first two %s of every service url format used here, with the
     * user token third.
     */
    protected String loginUid;
    private String userUid;
    protected String userNick = "";
    protected String userLogo = "";

    ImageView fUserInfoIvGoBack;
    ImageView fUserInfoIvHead;
    TextView fUserInfoTvNick;
    CheckBox fUserInfoCbMessage;
    CheckBox fUserInfoCbAttention;
    ImageView fUserInfoIvSex;
    TextView fUserInfoTvArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue shared across the app, so requests added here run beside those of other
        // screens.
        mQueue = RequestQueueSingleton.getRequestQueue(getActivity());

        loginUid = UserUtil.getLoginUid();
        // All three values come from the hosting activity's intent; a missing extra gives null.
        userUid = getActivity().getIntent().getStringExtra("userUid");
        userNick = getActivity().getIntent().getStringExtra("userNick");
        userLogo = getActivity().getIntent().getStringExtra("userLogo");

        Log.w(tag, String.format("initView loginUid=%s, userUid=%s, userNick=%s, userLogo=%s", loginUid, userUid, userNick,
                userLogo));

        ImageBitmapCache cache = new ImageBitmapCache();
        imageLoader = new ImageLoader(mQueue, cache);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler comes first, then the views, then their listeners, because the display steps
        // below post to the handler and write to these views.
        handler = new UserInfoHandler();
        initView();
        initOnclickEvent();

        // The placeholder head goes in first, so a slow or failed logo load still leaves a round
        // default image.
        showDefaultHead();
        // 1、从前一个页面将用户昵称、头像地址,显示上
        showUserInfoFromPrePage();
        // 2、查询该用户的设置性别、地区
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The thread only builds and enqueues the request; Volley does the network work
                // and delivers the reply through its own delivery, so this thread ends almost at
                // once.
                getUserInfo();

            }
        }).start();

    }

    /** 初始化控件 */
    private void initView() {
        // ctx is set here and read by getUserInfo's network check, which is why initView runs
        // before the thread starts.
        ctx = getActivity();
        fUserInfoIvGoBack = (ImageView) getView().findViewById(R.id.f_userinfo_iv_go_back);
        fUserInfoIvHead = (ImageView) getView().findViewById(R.id.f_userinfo_iv_head);
        fUserInfoTvNick = (TextView) getView().findViewById(R.id.f_userinfo_tv_nick);
        fUserInfoIvSex = (ImageView) getView().findViewById(R.id.f_userinfo_iv_sex);
        fUserInfoTvArea = (TextView) getView().findViewById(R.id.f_userinfo_tv_area);
        fUserInfoCbAttention = (CheckBox) getView().findViewById(R.id.f_userinfo_cb_attention);
    }

    private void initOnclickEvent() {
        fUserInfoIvGoBack.setOnClickListener(this);
        fUserInfoCbAttention.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // alertDialog is set only by the SHOW_ERROR_MSG case of the handler.
        DialogUtil.dismiss(alertDialog);
        // A follow or unfollow reply that has not come yet is dropped, since it sets the button.
        mQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        Log.d(tag, "onClick v.getId()=" + v.getId());
        switch (v.getId()) {
        case R.id.f_userinfo_iv_go_back:
            UiSwitchUtil.finish(getActivity());
            break;
        case R.id.f_userinfo_cb_attention:
            clickAttention();
            break;
        default:
            Log.i(tag, "无按钮点击事件");
            break;
        }
    }

    public void getUserInfo() {
        // With no network the method just returns, with no retry, and the screen keeps whatever
        // came from the intent.
        if (!BaseTools.isNetworkAvailable(ctx)) {
            Log.e(tag, "network is unavailable");
            return;
        }

        String userToken = UserUtil.getUserToken();

        // The format takes loginUid, userUid and the token in that order, matching the other
        // service paths here.
        String url = String.format(ServicePath.getInstance().getUserInfo, loginUid, userUid, userToken);
        // The url carries the user token, so only the queried uid is logged
        Log.w(tag, "getUserInfo userUid=" + userUid);

        StringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A successful result's map is posted as UPDATE_VIEW; a failed one is only logged,
                // so the screen keeps its current values.
                Result result = BuildServerResult.buildUserInfo(response);
                if (result.isSuccess()) {
                    Map resultMap = result.getResultMap();
                    noticeUIThread(UifMsgType.UPDATE_VIEW, resultMap);
                } else {
                    Log.e(tag, result.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
            }
        });

        // Timeouts and retries come from the app-wide policy rather than Volley's defaults.
        request.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
        mQueue.add(request);
    }

    /** 初始显示前一个页面传递过来的设置信息 */
    public void showUserInfoFromPrePage() {
        // Both nick and logo must be present; if either is empty nothing is shown until the server
        // reply arrives.
        if (StringUtil.isNotEmpty(userNick) && StringUtil.isNotEmpty(userLogo)) {
            Map map = new HashMap();
            map.put("logo", userLogo);
            map.put("nick", userNick);
            // Sex is fixed to "female" and area to empty here; the server's map, if it comes,
            // replaces both.
            map.put("sex", "female");
            map.put("area", "");
            // Posting through the handler defers the update until the main thread's queue reaches
            // it, after onActivityCreated has returned.
            noticeUIThread(UifMsgType.UPDATE_VIEW, map);
        }
    }

    private void noticeUIThread(int type, Object jsonStr) {
        // Both callers pass a Map as the payload, which handleMessage casts back for UPDATE_VIEW.
        Message msg = new Message();
        msg.what = type;
        msg.obj = jsonStr;
        handler.sendMessage(msg);
    }

    /** 点击关注、取消关注按钮 */
    private void clickAttention() {
        String userToken = UserUtil.getUserToken();
        // The button's own label is the follow state; while a request is pending the label is
        // empty, so a click then matches neither string and only logs.
        String text = fUserInfoCbAttention.getText().toString();
        String strAttention = getResources().getString(R.string.attention);
        String strAttentionCancel = getResources().getString(R.string.attention_cancel);
        if (strAttention.equals(text)) {
            // Shows a loading icon with no label until the reply handlers set the next state.
            setAttentionBtnStyle(R.drawable.loading_footer_1, null);
            String url = String.format(ServicePath.getInstance().addAttention, loginUid, userUid, userToken);
            BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.w(tag, "clickAttention response=" + response);
                    // A null parse result is replaced with a failed Result, so the success check
                    // below always has an object.
                    Result result = JSON.parseObject(response, Result.class);
                    if (result == null) {
                        result = new Result(false, "解析服务端返回的结果失败");
                    }
                    if (result.isSuccess()) {
                        // Following worked: the button now offers cancelling, with no icon.
                        setAttentionBtnStyle(0, "取消关注");
                    } else {
                        Log.e(tag, result.getMessage());
                        // The request failed on the server side, so the plain follow label and add
                        // icon return and the server's message is toasted.
                        setAttentionBtnStyle(R.drawable.add, "关注");
                        ToastUtil.show(ctx, result.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(tag, error.getMessage(), error);
                    // A network error restores the follow state without a toast.
                    setAttentionBtnStyle(R.drawable.add, "关注");
                }
            });
            request.setTag(this);
            mQueue.add(request);
        } else if (strAttentionCancel.equals(text)) {
            // Same flow as following, with the success and failure states swapped.
            setAttentionBtnStyle(R.drawable.loading_footer_1, null);
            String url = String.format(ServicePath.getInstance().cancelAttention, loginUid, userUid, userToken);
            BaseStringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.w(tag, "clickAttention response=" + response);
                    Result result = JSON.parseObject(response, Result.class);
                    if (result == null) {
                        result = new Result(false, "解析服务端返回的结果失败");
                    }
                    if (result.isSuccess()) {
                        setAttentionBtnStyle(R.drawable.add, "关注");
                    } else {
                        Log.e(tag, result.getMessage());
                        setAttentionBtnStyle(0, "取消关注");
                        ToastUtil.show(ctx, result.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(tag, error.getMessage(), error);
                    // A network error keeps the user followed, so the cancel label returns.
                    setAttentionBtnStyle(0, "取消关注");
                }
            });
            request.setTag(this);
            mQueue.add(request);
        } else {
            Log.e(tag, "无效的关注/取消关注点击事件");
        }
    }

    private void setAttentionBtnStyle(int resId, String text) {
        Drawable drawable = null;
        // resId 0 means no icon; otherwise bounds from 1 to 70 give a 69 by 69 pixel icon, since
        // setCompoundDrawables uses the bounds as set rather than the drawable's own size.
        if (resId > 0) {
            drawable = getResources().getDrawable(resId);
            drawable.setBounds(1, 1, 70, 70);
        }

        fUserInfoCbAttention.setCompoundDrawables(drawable, null, null, null);
        // A null text empties the label, which is the pending state clickAttention tests against.
        fUserInfoCbAttention.setText(text);
    }

    private void updateView(Map<String, Object> map) {
        Log.i(tag, "updateView jsonStr=" + JSON.toJSONString(map));
        headUrl = MapUtil.getString(map, "logo");
        if (!TextUtils.isEmpty(headUrl)) {
            // Head image shown as a circle
            DisplayImageOptions options = AppApplication.getDisplayCircleImageOptionsBuilder().build();
            // Universal Image Loader fetches and draws the logo as a circle asynchronously; an
            // empty url leaves the default head in place.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(headUrl, fUserInfoIvHead, options);
        }

        fUserInfoTvNick.setText(MapUtil.getString(map, "nick"));
        String sex = MapUtil.getString(map, "sex");
        // Any value other than exactly "female", including a missing one, shows the male icon.
        if ("female".equals(sex)) {
            fUserInfoIvSex.setImageResource(R.drawable.ico_female);
        } else {
            fUserInfoIvSex.setImageResource(R.drawable.ico_male);
        }

        fUserInfoTvArea.setText(MapUtil.getString(map, "area"));

    }

    private void showDefaultHead() {
        // The bundled default head is decoded and drawn as a circle, matching the shape of loaded
        // logos.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.headpic);
        ImgUtils.setCircleBitmap(fUserInfoIvHead, bm);
    }

    @SuppressWarnings("unused")
    private void loadHeadImage2(String url) {
        // Checks the app's memory cache first; only a miss goes to the network through the Volley
        // image loader.
        Bitmap bitmap = ImageCacheLoader.getInstance().getBitmapFromMemoryCache(url);
        if (bitmap == null) {
            Log.i(tag, "loadHeadImage2 by http request url=" + url);
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    fUserInfoIvHead.setImageDrawable(getResources().getDrawable(R.drawable.headpic));
                    Log.e(tag, error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's image loader can call back at once with a null bitmap while the
                    // real load is still running, which lands in the else branch.
                    if (response.getBitmap() != null) {
                        fUserInfoIvHead.setImageBitmap(response.getBitmap());
                        // A loaded bitmap is stored under its request url so a later call for the
                        // same url is served from memory.
                        ImageCacheLoader.getInstance().addBitmapToMemoryCache(response.getRequestUrl(), response.getBitmap());
                    } else {
                        Log.e(tag, "loadHeadImage2 by http request onResponse bitmap is null");
                    }
                }
            };
            imageLoader.get(url, listener);
        } else {
            Log.i(tag, "loadHeadImage2 from cache url=" + url);
            Log.i(tag, "loadHeadImage2 from cache bitmap.getByteCount()=" + bitmap.getByteCount());
            fUserInfoIvHead.setImageBitmap(bitmap);
        }
    }

    @SuppressWarnings("unused")
    private void loadHeadImage(String url) {
        Log.i(tag, "loadHeadImage url=" + url);
        Bitmap bitmap = ImageCacheLoader.getInstance().getBitmapFromMemoryCache(url);
        if (bitmap == null) {

            // A maximum width and height of 0 mean no scaling, and RGB_565 takes two bytes per
            // pixel instead of four.
            ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

                @Override
                public void onResponse(Bitmap bm) {
                    Log.i(tag, "ImageRequest onResponse bm=" + bm);
                    fUserInfoIvHead.setImageBitmap(bm);
                    ImageCacheLoader.getInstance().addBitmapToMemoryCache(headUrl, bm);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    fUserInfoIvHead.setImageDrawable(getResources().getDrawable(R.drawable.headpic));
                    Log.e(tag, error.getMessage());
                }
            });
            mQueue.add(request);
        } else {
            Log.i(tag, "loadHeadImage from cache url=" + url);
            Log.i(tag, "loadHeadImage from cache bitmap.getByteCount()=" + bitmap.getByteCount());
            fUserInfoIvHead.setImageBitmap(bitmap);
        }
    }

    /** Message types handled by UserInfoHandler */
    public static class UifMsgType {
        /**
         * The values are compared against msg.what in UserInfoHandler.handleMessage.
         */
        public static final int UPDATE_VIEW = 0;
        public static final int SHOW_INFO_FROM_PRE_PAGE = 1;
        public static final int SHOW_ERROR_MSG = 2;
    }

    /**
     * An inner class, so it can reach the fragment's views and fields; built on the main thread in
     * onActivityCreated, it is bound to that thread's looper, and every handled message runs
     * there.
     */
    public class UserInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UifMsgType.UPDATE_VIEW) {
                Map jsonStr = (Map) msg.obj;
                updateView(jsonStr);
            } else if (msg.what == UifMsgType.SHOW_INFO_FROM_PRE_PAGE) {
                showUserInfoFromPrePage();
            } else if (msg.what == UifMsgType.SHOW_ERROR_MSG) {
                String jsonStr = (String) msg.obj;
                // Kept in the field so onDestroyView can dismiss the dialog with the view.
                alertDialog = DialogUtil.error(ctx, "提示", jsonStr);
            }
        }
    }
}

/*
 * Shows the signed-in user's profile card: head picture, nickname, sex icon and area. Each onStart
 * looks up the views, wires clicks and paints a round default head picture. It then starts a new
 * thread that queues a Volley request built from the login uid and token, and a successful reply
 * is parsed and handed to updateView. Requests carry this fragment as their tag so that
 * onDestroyView can cancel them. The modify screen's result comes back through onActivityResult,
 * which feeds the same updateView with the returned values.
 */
package com.duowan.android.xianlu.biz.my.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.login.LoginUserInfo;
import com.duowan.android.xianlu.common.image.ImageBitmapCache;
import com.duowan.android.xianlu.common.image.ImageCacheLoader;
import com.duowan.android.xianlu.common.universalimageloader.core.display.CircleBitmapDisplayer;
import com.duowan.android.xianlu.common.universalimageloader.core.display.CircleDrawable;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录成功后的我个人信息界面
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Used only as the log tag; the Volley requests are tagged with the fragment object itself,
     * not this string.
     */
    private String tag = MyInfoFragment.class.getName();

    /**
     * Last head picture URL seen by updateView; when it is empty or null the picture already on
     * screen is kept.
     */
    private String headUrl;

    //登录的UI
    LinearLayout fMyInfoLlInfoLogin;
    LinearLayout fMyInfoLlInfoUnLogin;

    //头像图片
    ImageView fMyInfoIvHead;
    //昵称
    TextView fMyInfoTvNick;
    //性别
    ImageView fMyInfoIvSex;
    ///地区
    TextView fMyInfoTvArea;

    Context ctx;
    Activity activity;

    /**
     * Volley queue taken from RequestQueueSingleton; it is set in the activity constructor and set
     * again in onCreate from the attached activity.
     */
    protected RequestQueue mQueue;

    /**
     * onActivityResult acts only on this request code; results with any other code are ignored.
     */
    public static final int REQUEST_CODE_MODIFY_INFO = 100;

    /**
     * When the framework re-creates the fragment it uses this constructor, which leaves activity
     * null; onCreate still supplies the queue through getActivity().
     */
    public MyInfoFragment() {
    }

    /**
     * This constructor is the only way to set activity. initView copies it into ctx; onClick
     * passes the attached activity to the modify screen.
     */
    public MyInfoFragment(Activity activity) {
        this.activity = activity;
        this.mQueue = RequestQueueSingleton.getRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout_ attributes on the layout's root element are
        // not applied from the container.
        View view = inflater.inflate(R.layout.fragment_my_info, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the queue from the attached activity here means a fragment built with the
        // no-argument constructor still has a queue before onStart sends the profile request.
        this.mQueue = RequestQueueSingleton.getRequestQueue(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A reply that has not come yet is dropped, since updateView needs the view.
        mQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible, so views are looked up again,
        // listeners are set again, the default head is repainted and a new profile request is sent
        // each time; the reply then overwrites the default picture and texts.
        super.onStart();
        initView();
        initOnclickEvent();
        //加载默认头像
        showDefaultHead();

        // This thread only builds and queues the request; the views are changed later by the
        // request's listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMyInfo();
            }
        }).start();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ctx = this.activity;

        //登录用户的UI信息模块
        fMyInfoLlInfoLogin = (LinearLayout) getView().findViewById(R.id.f_myinfo_ll_info_login);
        //没有登录的UI模块
        fMyInfoLlInfoUnLogin = (LinearLayout) getView().findViewById(R.id.f_myinfo_ll_info_unlogin);

        //头像
        fMyInfoIvHead = (ImageView) getView().findViewById(R.id.f_myinfo_iv_head);
        //昵称
        fMyInfoTvNick = (TextView) getView().findViewById(R.id.f_myinfo_tv_nick);

        //性别
        fMyInfoIvSex = (ImageView) getView().findViewById(R.id.f_myinfo_iv_sex);

        //地区
        fMyInfoTvArea = (TextView) getView().findViewById(R.id.f_myinfo_tv_area);
    }

    private void initOnclickEvent() {
        fMyInfoIvHead.setOnClickListener(this);
        fMyInfoLlInfoLogin.setOnClickListener(this);
        fMyInfoLlInfoUnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login block and a view with id f_myinfo_ll_nick_sex open the modify screen;
        // clicks on the head picture or the not-logged-in block reach the default branch and are
        // only logged.
        Log.w(tag, "onClick v.getId()=" + v.getId());

        switch (v.getId()) {
            case R.id.f_myinfo_ll_info_login:
            case R.id.f_myinfo_ll_nick_sex:
                UiSwitchUtil.toMyInfoModify(getActivity());
                break;
            default:
                Log.i(tag, "无按钮点击事件");
        }
    }

    /**
     * 初始化我的信息
     */
    public void getMyInfo() {
        String userToken = UserUtil.getUserToken();
        Log.i(tag, "activity=" + (activity == null ? null : activity));
        String loginUid = UserUtil.getLoginUid();
        // The service path is a format string filled as uid, uid, token in that order, so its
        // placeholders must follow the same order.
        String url = String.format(ServicePath.getInstance().getUserInfo, loginUid, loginUid, userToken);
        Log.w(tag, "getUserInfo url=" + url);
        // A success result sends the parsed map to updateView; a failed result or a network error
        // is only logged, which leaves the default head and the current texts in place.
        StringRequest request = new BaseStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Result retn = BuildServerResult.buildUserInfo(result);
                if (retn.isSuccess()) {
                    Map<String, Object> resultMap = retn.getResultMap();
                    updateView(resultMap);
                } else {
                    Log.e(tag, retn.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
            }
        });
        request.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
        // This tag is what lets onDestroyView's cancelAll(this) drop a request that has not
        // finished yet.
        request.setTag(this);
        mQueue.add(request);
    }

    /**
     * Fills the card from a map keyed logo, nick, sex and area; it serves both the server reply
     * and the modify screen's result.
     */
    private void updateView(Map<String, Object> resultMap) {
        headUrl = MapUtil.getString(resultMap, "logo");

        // Only a non-empty logo URL replaces the picture; Universal Image Loader fetches it, and
        // CircleBitmapDisplayer on top of the app's shared option builder draws it round.
        if (!TextUtils.isEmpty(headUrl)) {
            DisplayImageOptions option = AppApplication.getDisplayImageOptionsBuilder().displayer(new CircleBitmapDisplayer()).build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(headUrl, fMyInfoIvHead, option);
        }

        fMyInfoTvNick.setText(MapUtil.getString(resultMap, "nick"));
        String sex = MapUtil.getString(resultMap, "sex");
        // Only the exact string "female" picks the female icon; "male", null, a missing key or any
        // other value shows the male icon.
        if ("female".equals(sex)) {
            fMyInfoIvSex.setImageDrawable(getResources().getDrawable(R.drawable.ico_female));
        } else {
            fMyInfoIvSex.setImageDrawable(getResources().getDrawable(R.drawable.ico_male));
        }
        fMyInfoTvArea.setText(MapUtil.getString(resultMap, "area"));
        // getView() is non-null here: onDestroyView cancels a reply that has not come yet.
        getView().invalidate();
    }

    /**
     * 显示默认头像图片
     */
    private void showDefaultHead() {
        // The placeholder is decoded from the headpic resource and wrapped in CircleDrawable so it
        // is round like the loaded pictures.
        Resources resources = getResources();
        //加载最初默认下展示的头像
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.headpic);
        fMyInfoIvHead.setImageDrawable(new CircleDrawable(bitmap, 0).getCurrent());
    }

    /**
     * 加载头像图片
     */
    private void loadHeadImage(String headUrl) {
        Bitmap bitmap = ImageCacheLoader.getInstance().getBitmapFromMemoryCache(headUrl);
        if (bitmap == null) {
            ImageLoader imageLoader = new ImageLoader(mQueue, new ImageBitmapCache());
            imageLoader.get(headUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(tag, error.getMessage());
                    fMyInfoIvHead.setImageDrawable(getResources().getDrawable(R.drawable.headpic));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        fMyInfoIvHead.setImageBitmap(response.getBitmap());
                        //保存到内存缓存中
                        ImageCacheLoader.getInstance().addBitmapToMemoryCache(response.getRequestUrl(), response.getBitmap());
                    } else {
                        Log.e(tag, "loadHeadImage by http request onResponse bitmap is null");
                    }
                }
            });
        } else {
            Log.i(tag, "loadHeadImage from cache url=" + headUrl);
            Log.i(tag, "loadHeadImage from cache bitmap.getByteCount()=" + bitmap.getByteCount());
            fMyInfoIvHead.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(tag, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a LoginUserInfo under "myNewInfo" alone decides whether
        // the card changes, and a null intent or a missing extra changes nothing.
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_INFO:
                LoginUserInfo bean = data == null ? null : (LoginUserInfo) data.getSerializableExtra("myNewInfo");
                Log.i(tag, "bean=" + JSON.toJSONString(bean));
                if (bean != null) {

                    // Only logo, nick and sex are copied, under the same keys the server reply
                    // uses, so updateView can handle both sources.
                    Map<String, Object> newInfo = new HashMap<String, Object>();
                    newInfo.put("logo", bean.getLogo());
                    newInfo.put("nick", bean.getNick());
                    newInfo.put("sex", bean.getSex());
                    updateView(newInfo);
                }

                break;
            default:
                break;
        }
    }
}

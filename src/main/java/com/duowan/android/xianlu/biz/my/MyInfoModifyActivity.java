/*
 * Edits the user's profile locally and queues the change. showUserInfo fills the views from the
 * pending-submit data if MyInfoHelper has any, and otherwise from the logged-in user. Nick and
 * area are edited through input dialogs. The head image goes through the pick-then-crop flow in
 * UiSwitchUtil, whose final callback sets cropHeadLocalUrl and previews it. On save the whole form
 * is collected into a string map. Only when MyInfoHelper reports a change is it written to the
 * waiting-submit cache file, announced and submitted asynchronously. The screen closes either way.
 */
package com.duowan.android.xianlu.biz.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.login.LoginUserInfo;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料（头像、昵称、性别、所在地）。
 * 保存时写入待提交文件 USER_INFO_WAITING_SUBMIT，由 MyInfoHelper 上传头像并提交 modifyUserInfo
 */
public class MyInfoModifyActivity extends BaseActivity {
    private static final String tag = MyInfoModifyActivity.class.getName();

    /**
     * Must stay equal to the literal request code that UiSwitchUtil.onModifyHeadActivityResult
     * checks for a picked image, or the crop step never starts.
     */
    private static final int REQUEST_PICK_HEAD = 101;

    private ImageView aMyInfoModIvHead;

    private TextView aMyInfoModTvNick, aMyInfoModTvArea;

    private RadioGroup aMyInfoModRgSex;

    /**
     * Head URL shown when the screen opened, kept so that save can resend it when no new head was
     * cropped; an empty string if there was none.
     */
    private String logo;

    /** 新裁切的头像（本地路径），为空表示头像没有改 */
    private String cropHeadLocalUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_modify_activity);
        initBase();
        setTitle("个人资料");
        setLeftImageViewVisible(View.VISIBLE);
        setRightText("保存");
        setRightTextVisible(View.VISIBLE);

        aMyInfoModIvHead = (ImageView) findViewById(R.id.a_myinfo_mod_iv_head);
        aMyInfoModTvNick = (TextView) findViewById(R.id.a_myinfo_mod_tv_nick);
        aMyInfoModTvArea = (TextView) findViewById(R.id.a_myinfo_mod_tv_area);
        aMyInfoModRgSex = (RadioGroup) findViewById(R.id.a_myinfo_mod_rg_sex);
        findViewById(R.id.a_myinfo_mod_ll_head).setOnClickListener(this);
        findViewById(R.id.a_myinfo_mod_ll_nick).setOnClickListener(this);
        findViewById(R.id.a_myinfo_mod_ll_area).setOnClickListener(this);
        showUserInfo();
    }

    /**
     * 显示本地的用户资料（有待提交的修改时显示修改后的）
     */
    private void showUserInfo() {
        Map<String, Object> map = MyInfoHelper.getLocalUserInfoMap(this);
        // Fallback when nothing is waiting to submit. Only logo, nick and sex come from the login
        // info, so area shows empty. With no logged-in user, all views show defaults.
        if (map == null) {
            LoginUserInfo userInfo = UserUtil.getLoginUserInfo();
            map = new HashMap<String, Object>();
            if (userInfo != null) {
                map.put("logo", userInfo.getLogo());
                map.put("nick", userInfo.getNick());
                map.put("sex", userInfo.getSex());
            }
        }
        logo = MapUtil.getString(map, "logo", "");
        if (StringUtil.isNotEmpty(logo)) {
            ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(logo), aMyInfoModIvHead,
                    AppApplication.getDisplayCircleImageOptionsBuilder().build());
        }
        aMyInfoModTvNick.setText(MapUtil.getString(map, "nick", ""));
        aMyInfoModTvArea.setText(MapUtil.getString(map, "area", ""));
        // Any sex value other than female, including a missing one, checks the male button.
        aMyInfoModRgSex.check("female".equals(MapUtil.getString(map, "sex")) ? R.id.a_myinfo_mod_rb_sex_female
                : R.id.a_myinfo_mod_rb_sex_male);
    }

    @Override
    public void noDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.a_myinfo_mod_ll_head:
                UiSwitchUtil.toPickOneImage(this, REQUEST_PICK_HEAD);
                break;
            case R.id.a_myinfo_mod_ll_nick:
                inputText("修改昵称", aMyInfoModTvNick);
                break;
            case R.id.a_myinfo_mod_ll_area:
                inputText("修改所在地", aMyInfoModTvArea);
                break;
            default:
                super.noDoubleClick(view);
                break;
        }
    }

    private void inputText(String title, final TextView textView) {
        DialogUtil.input(this, title, textView.getText().toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only OK with non-blank text changes the view; cancel or input made only of
                // whitespace keeps the old value.
                if (msg.what == DialogUtil.BUTTON_MSG_TYPE.OK && StringUtil.isNotEmpty(((String) msg.obj).trim())) {
                    textView.setText(((String) msg.obj).trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cameraIntent is passed as null; the callback runs only for the crop result, with the
        // crop's Intent as param.
        UiSwitchUtil.onModifyHeadActivityResult(this, null, new GeneralCallBack() {
            @Override
            public void callback(Object param) {
                // The crop path is converted with ImgUtils.forImageLoaderUrl before it is stored.
                // Save sends that converted string as both logo and cropHeadLocalUrl.
                cropHeadLocalUrl = ImgUtils.forImageLoaderUrl(((Intent) param).getStringExtra("camera"));
                ImageLoader.getInstance().displayImage(cropHeadLocalUrl, aMyInfoModIvHead,
                        AppApplication.getDisplayCircleImageOptionsBuilder().build());
            }
        }, requestCode, resultCode, data);
    }

    /**
     * 保存：资料有变化时写入待提交文件并提交
     */
    @Override
    protected void onRightClick() {
        Map<String, String> newInfoMap = new HashMap<String, String>();
        newInfoMap.put("uid", UserUtil.getLoginUid());
        newInfoMap.put("token", UserUtil.getUserToken());
        // A cropped head replaces the original logo in the map; otherwise the original URL,
        // possibly empty, is sent unchanged.
        newInfoMap.put("logo", StringUtil.isNotEmpty(cropHeadLocalUrl) ? cropHeadLocalUrl : logo);
        newInfoMap.put("nick", aMyInfoModTvNick.getText().toString());
        // Derived from the checked button, so sex is always either female or male.
        newInfoMap.put("sex", aMyInfoModRgSex.getCheckedRadioButtonId() == R.id.a_myinfo_mod_rb_sex_female ? "female" : "male");
        newInfoMap.put("area", aMyInfoModTvArea.getText().toString());
        if (StringUtil.isNotEmpty(cropHeadLocalUrl)) {
            // 头像还没上传到文件服务器，提交时由 MyInfoHelper 上传
            newInfoMap.put("isHeadUploadSuccess", "false");
            newInfoMap.put("cropHeadLocalUrl", cropHeadLocalUrl);
        }
        // When nothing differs, no file is written and no event is sent.
        if (MyInfoHelper.isUserInfoModify(this, newInfoMap)) {
            Log.i(tag, "onRightClick newInfoMap=" + JSON.toJSONString(newInfoMap));
            // Written first, so the pending change is on disk before the update event is posted
            // and the async submit starts.
            FileCacheUtil.writeCacheFile(this, FileCacheType.USER_INFO_WAITING_SUBMIT, JSON.toJSONString(newInfoMap));
            EventNotifyUtil.notifyUserInfoUpdateEvent();
            // Uses the application context because this activity finishes right after, while the
            // submit keeps running.
            MyInfoHelper.saveUserInfoWaitingSubmitAsync(getApplicationContext());
        }
        finish();
    }
}

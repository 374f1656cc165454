/*
 * Logs a user in with a phone number and an SMS code. login checks both fields, posts them with
 * Volley and disables the button until either callback runs. On success the token and profile are
 * stored, and a login event and a sync broadcast go out. afterLogin then continues with the code
 * and params from the opening Intent and finishes the screen. Those values are read once in
 * onCreate and kept in fields, so they are still at hand when the response arrives later.
 */
package com.duowan.android.xianlu.biz.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.broadcast.util.BroadcastSendUtil;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号 + 验证码登录。由 UiSwitchUtil.toLoginWithoutTip 打开，登录成功后按 code / params 继续
 */
public class LoginActivity extends BaseActivity {
    private static final String tag = LoginActivity.class.getName();

    /** 登录后打开 params 指定的线路列表 */
    public static final int CODE_TO_MY_WAY_LIST = 1;

    private EditText phoneNum, smsCode;

    private Button loginBtn;

    private int code;

    private Map<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initBase();
        setTitle(getString(R.string.login_title_text));
        setLeftImageViewVisible(View.VISIBLE);

        // A missing extra gives 0, which afterLogin treats as no follow-up.
        code = getIntent().getIntExtra("code", 0);
        // Unchecked cast: the extra is the HashMap put there by UiSwitchUtil.toLoginWithoutTip, or
        // null when no params were given.
        params = (Map<String, Object>) getIntent().getSerializableExtra("params");
        Log.i(tag, String.format("onCreate code=%s, params=%s", code, params));

        phoneNum = (EditText) findViewById(R.id.phoneNum);
        smsCode = (EditText) findViewById(R.id.smsCode);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.agreementBtn).setOnClickListener(this);
    }

    @Override
    public void noDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                login();
                break;
            case R.id.agreementBtn:
                UiSwitchUtil.toSpecifyActivity(this, UserAgreementActivity.class);
                break;
            default:
                super.noDoubleClick(view);
                break;
        }
    }

    private void login() {
        // Both inputs are trimmed, so input made only of whitespace counts as empty.
        String phone = phoneNum.getText().toString().trim();
        String smsCodeStr = smsCode.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.show(this, getString(R.string.sms_input_phone_hint));
            return;
        }
        if (StringUtil.isEmpty(smsCodeStr)) {
            ToastUtil.show(this, getString(R.string.sms_input_code_hint));
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("code", smsCodeStr);
        // Disabled before queueing so a second tap cannot send a duplicate request; both the
        // response and the error callback enable it again.
        loginBtn.setEnabled(false);
        mQueue.add(new BaseNormalPostRequest(ServicePath.getInstance().login, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loginBtn.setEnabled(true);
                Result result = BuildServerResult.buildUserInfo(response.toJSONString());
                // A success result whose payload is not a Map is treated like a failure and only
                // shows the server message.
                if (result.isSuccess() && result.getResult() instanceof Map) {
                    // message 里是用户资料和 token
                    UserUtil.storeToken(MapUtil.getString((Map<String, ?>) result.getResult(), "token"));
                    UserUtil.updateUserInfo(result.getResult());
                    EventNotifyUtil.notifyLoginEvent();
                    BroadcastSendUtil.sendBroadcastToSyncUserWayRel(LoginActivity.this);
                    afterLogin();
                } else {
                    ToastUtil.show(LoginActivity.this, result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);
                loginBtn.setEnabled(true);
                // Any Volley error, including timeouts and server error codes, is reported as a
                // network failure.
                ToastUtil.show(LoginActivity.this, "登录失败，原因：网络异常");
            }
        }));
    }

    /**
     * 按打开登录页时的 code 继续，然后关闭登录页
     */
    private void afterLogin() {
        if (code == CODE_TO_MY_WAY_LIST && params != null) {
            // params 是未登录时生成的，queryUid 换成刚登录的用户
            params.put("queryUid", UserUtil.getLoginUid());
            // A negative request code makes startActivityForResult act like startActivity, so no
            // result comes back to this activity, which finishes right after.
            UiSwitchUtil.toMyWayList(this, -1, params);
        }
        // Runs on every successful login, whether or not a follow-up screen was opened.
        finish();
    }
}

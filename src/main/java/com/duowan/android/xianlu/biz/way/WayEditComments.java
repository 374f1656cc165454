/*
 * Edits the comments text of one locally stored way. onCreate loads the way whose uuid sits in the
 * static WayEditAndShowConstants.WAY_EDIT_UUID, clears that field, and fills the text box; a
 * watcher caps the text at 1000 characters and shows how many are left. The title's right text
 * starts a save on a background thread, which sets the comments and stores a new local version.
 * That thread reports back through WayEditCommentsHandler on the main thread, which either
 * broadcasts the update and finishes the activity or shows a failure toast. Back and the left
 * title button both ask for confirmation before leaving.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.dialog.LoadingDialogUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * 线路简介编辑页面
 */
public class WayEditComments extends BaseActivity {
    private final static String TAG = WayEditComments.class.getSimpleName();
    Context ctx;
    /**
     * Same object as ctx; the handler uses it to show toasts and to finish the page.
     */
    Activity activity;

    EditText commentsBox;

    TextView charNum;
    TextView saveButton;

    /**
     * A new dialog is made on each save and stored here, so onDestroy dismisses the most recent
     * one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Must exist before any save, because the save thread posts its outcome to it.
     */
    private WayEditCommentsHandler wecHandler;


    /**
     * Stays null when no local way matches the uuid; a save then throws inside its try block and
     * shows the failure toast.
     */
    private WayManager wayEdit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        activity = this;
        setContentView(R.layout.way_edit_comments);

        initBase();
        initTitle();

        commentsBox = (EditText) findViewById(R.id.commentsBox);
        charNum = (TextView) findViewById(R.id.charNum);

        commentsBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 600 characters shows 400 left. Pasting 1005 truncates to 1000; that
                // setText runs this watcher again with length 1000, so the else branch finally
                // shows 0.
                int num = 1000;
                if (editable.length() > num) {
                    commentsBox.setText(editable.subSequence(0, num));
                    charNum.setText(num + "");
                } else {
                    charNum.setText((num - editable.length()) + "");
                }

            }
        });

        // The uuid is read and then cleared at once, so a later opening of this page does not
        // reuse a stale selection.
        WayManager tmpObj = WayApi.queryLocalWayByUuid(WayEditAndShowConstants.WAY_EDIT_UUID); //获取编辑的路线
        WayEditAndShowConstants.WAY_EDIT_UUID = null;

        if (tmpObj != null) {
            wayEdit = tmpObj;
        }

        if (wayEdit != null) {
            // The watcher is already attached, so filling the box here also updates the
            // remaining-character counter.
            commentsBox.setText(StringUtil.handlerNull(wayEdit.getComments()));
        }

        wecHandler = new WayEditCommentsHandler();//在UI线程中处理子线程发来的消息

    }

    private void initTitle() {
        setTitle("线路简介");

        setLeftImageViewVisible(View.VISIBLE);
        setLeftText("");

        setRightImageViewVisible(View.GONE);
        setRightText("保存");
        setRightTextVisible(View.VISIBLE);
    }

    /**
     * The left button and the back key take the same path: leaving always needs confirmation.
     */
    protected void onLeftClick() {
        returnAlert();
    }

    protected void onRightClick() {
        saveWayComments();
    }

    public void onBackPressed() {
        returnAlert();
    }

    @Override
    protected void onDestroy() {
        LoadingDialogUtil.dismiss(loadingDialog);
        super.onDestroy();
    }

    /*
   *自定义的用于接收子线程结构的msg类
   */
    protected class WayEditCommentsHandler extends Handler {
        /**
         * The save thread sends FINISH_ACTIVITY on success and SHOW_TOAST on failure; every branch
         * runs on the main thread.
         */
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg=" + msg);
            if (msg.what == WecMsgType.SHOW_DIALOG) {
                loadingDialog.show();
            } else if (msg.what == WecMsgType.CLOSE_DIALOG) {
                saveButton.setClickable(true);
                LoadingDialogUtil.dismiss(loadingDialog);
            } else if (msg.what == WecMsgType.FINISH_ACTIVITY) {
                //通知界面UI更新
                EventNotifyUtil.notifyWayCommonentsUpdateEvent(wayEdit);
                //自动退出
                UiSwitchUtil.finish(activity);
            } else if (msg.what == WecMsgType.SHOW_TOAST) {
                ToastUtil.show(activity, String.valueOf(msg.obj));
            } else if (msg.what == WecMsgType.NOTIFY_WAY_POINT_UPDATE_EVENT) {
                EventNotifyUtil.notifyWayCommonentsUpdateEvent(wayEdit);
            }
        }
    }

    /**
     * Message codes checked against msg.what; they must stay distinct, or the wrong branch will
     * run.
     */
    private static class WecMsgType {
        public static final int SHOW_DIALOG = 0;
        public static final int CLOSE_DIALOG = 1;
        public static final int FINISH_ACTIVITY = 2;
        public static final int SHOW_TOAST = 3;
        public static final int NOTIFY_WAY_POINT_UPDATE_EVENT = 4;
    }

    private void returnAlert() {
        CommonCallback callback = new CommonCallback() {
            public void exec(Object o) {
                // The alert box passes a Boolean; true means the user confirmed, and the page
                // closes without saving.
                boolean val = (Boolean) o;
                if (val) {
                    WayEditComments.this.finish();
                }
            }
        };
        UiUtils.alertBox(ctx, "确定放弃保存吗？", callback);
    }

    private void saveWayComments() {
        loadingDialog = LoadingDialogUtil.getLoadingDialog(ctx, "正在保存", false, true);
        Thread t = new Thread() {
            public void run() {
                try {
                    // The text is read on the worker thread, changed on the in-memory way, and
                    // then saved as a new local version.
                    wayEdit.setComments(commentsBox.getEditableText().toString());//修改描述
                    wayEdit.saveNewLocalVersion(ctx);
                    // Reached only if setting and saving both finished without an exception.
                    wecHandler.sendEmptyMessage(WecMsgType.FINISH_ACTIVITY);
                } catch (Exception e) {
                    // Any exception from setComments or saveNewLocalVersion ends here, and the
                    // user sees one generic message.
                    sendShowToastMsg("保存失败，请返回上一页重新进入再编辑");
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        };
        t.start();
    }

    private void sendShowToastMsg(String msg) {
        Message m = new Message();
        m.what = WecMsgType.SHOW_TOAST;
        // The text travels in obj, and the handler turns it back into a string with
        // String.valueOf.
        m.obj = msg;
        wecHandler.sendMessage(m);
    }

}

/*
 * Bottom sheet offering share targets for one piece of content. The caller creates it with the
 * content map and must call builder before show, because builder creates the Dialog and wires
 * every button to onClick. onClick acts on the tapped id and then always dismisses the sheet. Copy
 * link writes COPY_TEXT to the clipboard, cancel only closes, and every other target shows a
 * not-supported toast.
 */
package com.duowan.android.xianlu.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;

import java.util.Map;

/**
 * @Description: 分享对话框, shown at the bottom of the screen (layout share_dialog). Content keys as
 *               ShareUtil fills them: TITLE, CONTENT, IMG_PATH, URL, COPY_TEXT. Copy link puts
 *               COPY_TEXT on the clipboard; sharing to outside apps opens nothing.
 */
public class ShareDialog implements View.OnClickListener {

    private Activity activity;

    /**
     * This class reads only COPY_TEXT from the map; the other keys are carried but not read here.
     */
    private Map<String, Object> shareContentMap;

    /**
     * Null until builder runs, so show and onClick depend on builder having been called.
     */
    private Dialog dialog;

    public ShareDialog(Activity activity, Map<String, Object> shareContentMap) {
        this.activity = activity;
        this.shareContentMap = shareContentMap;
    }

    public ShareDialog builder() {
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.share_dialog);
        // The sheet is full width at the bottom, as tall as its content, and a tap outside closes
        // it just as cancel does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] ids = { R.id.d_share_dialog_iv_wechat_friends, R.id.d_share_dialog_iv_wechat_friends_circle,
                R.id.d_share_dialog_iv_qq_friends, R.id.d_share_dialog_iv_qq_zone, R.id.d_share_dialog_iv_sina_weibo,
                R.id.d_share_dialog_iv_copy_link, R.id.d_share_dialog_btn_cancel };
        // All seven views must exist in share_dialog, because each findViewById result is used
        // without a null check.
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(this);
        }
        return this;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.d_share_dialog_iv_copy_link:
            // 复制链接
            String copyText = MapUtil.getString(shareContentMap, "COPY_TEXT", "");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", copyText));
            ToastUtil.show(activity, "已复制到剪贴板");
            break;
        case R.id.d_share_dialog_btn_cancel:
            break;
        default:
            // 微信、QQ、微博: no outside app is opened
            ToastUtil.show(activity, "暂不支持分享到该平台");
            break;
        }
        // This runs after every branch, so every tap closes the sheet, toast or not.
        dialog.dismiss();
    }
}

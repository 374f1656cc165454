/*
 * Modal spinner dialog using the loadingDialogStyle theme and the dialog_loading layout. The
 * constructor calls setText(null), so the text starts hidden. Later setText calls show the text
 * only outside compact mode, and only when it is non-empty. setMarginTop pins the window to the
 * top of the screen at a chosen pixel offset.
 */
package com.duowan.android.xianlu.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * @Description: 加载中对话框: a spinner with an optional text (layout dialog_loading). In compact mode
 *               only the spinner is shown.
 */
public class LoadingDialog extends Dialog {

    private boolean compactMode;

    private TextView dLoadingTv;

    public LoadingDialog(Context context, boolean compactMode) {
        super(context, R.style.loadingDialogStyle);
        this.compactMode = compactMode;
        setContentView(R.layout.dialog_loading);
        dLoadingTv = (TextView) findViewById(R.id.d_loading_tv);
        setText(null);
    }

    /**
     * @Description: 设置提示文字; null or empty hides the text
     */
    public void setText(String text) {
        // Compact mode wins over any text, so in that mode the view stays GONE whatever is passed.
        if (compactMode || StringUtil.isEmpty(text)) {
            dLoadingTv.setVisibility(View.GONE);
        } else {
            dLoadingTv.setText(text);
            dLoadingTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Description: 对话框离屏幕顶部的距离(px)
     */
    public void setMarginTop(int marginTop) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With TOP gravity, y counts down from the top edge: a marginTop of 120 puts the dialog
        // 120 px below it, centred horizontally.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = marginTop;
        getWindow().setAttributes(lp);
    }
}

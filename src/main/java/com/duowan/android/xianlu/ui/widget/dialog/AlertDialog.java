/*
 * Wraps a Dialog built from view_alertdialog. builder() creates the dialog and looks up its views,
 * so it must run before any setter. The setters return this for chaining, and show() comes last.
 * The title, message, input field and negative button become visible only through their setters.
 * getInputMsgText and the keyboard methods all act on the same EditText.
 */
package com.duowan.android.xianlu.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * @Description: 提示/确认/输入对话框 (layout view_alertdialog). Call builder() first. Without
 *               setPositiveButton the ok button only closes the dialog; every button closes it
 *               after running its listener.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private EditText contentEdit;
    private Button btnNeg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new Dialog and replaces the view fields.
     */
    public AlertDialog builder() {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.view_alertdialog);
        txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
        txtMsg = (TextView) dialog.findViewById(R.id.txt_msg);
        contentEdit = (EditText) dialog.findViewById(R.id.contentEdit);
        btnNeg = (Button) dialog.findViewById(R.id.btn_neg);
        btnPos = (Button) dialog.findViewById(R.id.btn_pos);
        // The default ok action; setPositiveButton replaces it.
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setOkBtnText(String text) {
        // Empty or null text keeps the button's current text.
        if (StringUtil.isNotEmpty(text)) {
            btnPos.setText(text);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        // false stops the back key from closing the dialog.
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setOkBtnText(text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), while the dialog is still showing.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        if (StringUtil.isNotEmpty(text)) {
            btnNeg.setText(text);
        }
        // Shown even when the text is empty, in which case it keeps its current label.
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setHint(String hint) {
        contentEdit.setHint(hint);
        return this;
    }

    /**
     * @Description: 显示输入框
     */
    public AlertDialog setShowInput() {
        contentEdit.setVisibility(View.VISIBLE);
        return this;
    }

    public String getInputMsgText() {
        // Can be read from a button listener, which runs before dismiss().
        return contentEdit.getText().toString();
    }

    public void showKeyboard() {
        contentEdit.requestFocus();
        // Meant for after show(), since the EditText needs a window for the keyboard to attach to.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, which is null before the dialog is shown.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

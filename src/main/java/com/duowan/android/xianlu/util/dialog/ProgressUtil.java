/*
 * Shows platform ProgressDialogs built from plain text or resource ids, updates them in place, and
 * dismisses them behind guards. Both show variants make the dialog cancelable. If any step throws,
 * they print the stack trace and return null. setText and dismiss both accept that null, so
 * callers can pass the result on without checking it.
 */
package com.duowan.android.xianlu.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
    public static ProgressDialog show(Context ctx, String title, String message) {
        ProgressDialog dialog = null;
        try {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * title is a string resource id resolved by setTitle(int); messageId is resolved through
     * ctx.getText, which keeps any styling in the resource.
     */
    public static ProgressDialog show(Context ctx, int title, int messageId, DialogInterface.OnCancelListener onCancellistener) {
        ProgressDialog dialog = null;
        try {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(title);
            dialog.setMessage(ctx.getText(messageId));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancellistener);
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Each null argument leaves that property as it was, so passing only a message changes just
     * the message and keeps the existing cancel listener.
     */
    public static void setText(ProgressDialog pd, String title, String message, DialogInterface.OnCancelListener onCancellistener) {
        if (null != pd) {
            if (null != onCancellistener) {
                pd.setOnCancelListener(onCancellistener);
            }
            if (null != title) {
                pd.setTitle(title);
            }
            if (null != message) {
                pd.setMessage(message);
            }
        }
    }

    public static void dismiss(ProgressDialog progressDialog) {
        // Uses the same guards as LoadingDialogUtil.dismiss: null, hidden or windowless dialogs
        // are skipped, and a failing dismiss only prints its trace.
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

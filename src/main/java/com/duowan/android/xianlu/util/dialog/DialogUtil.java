/*
 * Builds and shows AlertDialog instances for plain messages, yes/no confirmations and text input.
 * The shorter overloads fill in default titles and button labels, then pass on to the widest
 * variant. Button presses come back asynchronously as a Message posted to the caller's Handler:
 * what is BUTTON_MSG_TYPE.OK or CANCEL, and input dialogs also put the entered text in obj. Every
 * builder calls builder() before any setter and show() last. It returns the dialog so the caller
 * can later hand it to dismiss.
 */
package com.duowan.android.xianlu.util.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.ui.widget.dialog.AlertDialog;
import com.duowan.android.xianlu.util.string.StringUtil;

public class DialogUtil {
    private static final String tag = DialogUtil.class.getSimpleName();

	public static AlertDialog info(Context ctx, String msg) {
		return info(ctx, null, msg);
	}

	/**
	 * Returns null when ctx is null, so callers must check the result. The single button's label
	 * comes from the btn_confirm string resource.
	 */
	public static AlertDialog info(Context ctx, String title, String msg) {
		if (ctx == null) {
			return null;
		} else {
			String okText = ctx.getString(R.string.btn_confirm);
			return info(ctx, title, msg, okText);
		}
	}

	/**
	 * ctx goes straight to the AlertDialog constructor here. A null or empty title falls back to
	 * the fixed default title, and a null or empty msg leaves the message unset.
	 */
	public static AlertDialog info(Context ctx, String title, String msg, String okText) {
		AlertDialog dialog = new AlertDialog(ctx);
		dialog.builder();
		if (StringUtil.isNotEmpty(title)) {
			dialog.setTitle(title);
		} else {
			dialog.setTitle("提示");
		}

		if (StringUtil.isNotEmpty(msg)) {
			dialog.setMsg(msg);
		}
		dialog.setOkBtnText(okText);
		dialog.show();
		return dialog;
	}

	/**
	 * The error overloads build exactly the same dialog as the matching info overloads.
	 */
	public static AlertDialog error(Context ctx, String msg) {
		return info(ctx, msg);
	}
	
	public static AlertDialog error(Context ctx, String title, String msg) {
		return info(ctx, title, msg);
	}
	
	public static AlertDialog error(Context ctx, String title, String msg, String okText) {
		return info(ctx, title, msg, okText);
	}

	/**
	 * Uses the same fixed default title that info falls back to.
	 */
	public static AlertDialog confirm(Context ctx, String msg, Handler handler) {
		String title = "提示";
		return confirm(ctx, title, msg, handler);
	}

	/**
	 * ctx is dereferenced to read the btn_confirm and btn_cancel labels, so a null ctx throws here
	 * instead of returning null as info does.
	 */
	public static AlertDialog confirm(Context ctx, String title, String msg, Handler handler) {
		return confirm(ctx, title, msg, ctx.getString(R.string.btn_confirm), ctx.getString(R.string.btn_cancel), handler);
	}
	
	/**
	 * Unlike info, an empty title leaves the title unset with no default substituted, and msg is
	 * passed to setMsg even when empty.
	 */
	public static AlertDialog confirm(Context ctx, String title, String msg, String okText, String cancelText, final Handler handler) {
		final AlertDialog alertDialog = new AlertDialog(ctx);
		alertDialog.builder();
		if (StringUtil.isNotEmpty(title)) {
			alertDialog.setTitle(title);
		}
		alertDialog.setMsg(msg);
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(okText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null handler the click posts nothing.
				if (handler != null) {
					handler.sendEmptyMessage(BUTTON_MSG_TYPE.OK);
				}
			}
		});
		alertDialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.sendEmptyMessage(BUTTON_MSG_TYPE.CANCEL);
				}
			}
		});
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * Codes carried in Message.what: OK is 1 and CANCEL is -1, so a handler can switch on msg.what
	 * to tell the two buttons apart.
	 */
	public static class BUTTON_MSG_TYPE {
	    
        public static final int OK = 1;
	    
        public static final int CANCEL = -1;
	}
	
	/**
	 * Labels default as in confirm, and ctx must be non-null for the resource lookups.
	 */
	public static AlertDialog input(Context ctx, String title, String hint, Handler handler) {
		return input(ctx, title, hint, ctx.getString(R.string.btn_confirm), ctx.getString(R.string.btn_cancel), handler);
	}
	
	public static AlertDialog input(Context ctx, String title, String hint, String okText, String cancelText, final Handler handler) {
		final AlertDialog alertDialog = new AlertDialog(ctx);
		alertDialog.builder();
		if (StringUtil.isNotEmpty(title)) {
			alertDialog.setTitle(title);
		}
		alertDialog.setHint(hint);
		alertDialog.setShowInput();
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(okText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
				    // A fresh Message carries the button code in what and the current input text
				    // in obj, so the handler can read the text.
				    Message msg = new Message();
				    msg.what = BUTTON_MSG_TYPE.OK;
				    msg.obj = alertDialog.getInputMsgText();
				    // The keyboard is hidden before the message is posted, so the hide request is
				    // already made when the handler runs.
				    alertDialog.hideKeyboard();
					handler.sendMessage(msg);
				}
			}
		});
		alertDialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
				    Message msg = new Message();
                    msg.what = BUTTON_MSG_TYPE.CANCEL;
                    // The cancel path also delivers the typed text; a handler that ignores it on
                    // cancel must check msg.what.
                    msg.obj = alertDialog.getInputMsgText();
                    alertDialog.hideKeyboard();
					handler.sendMessage(msg);
				}
			}
		});
		alertDialog.show();
		// showKeyboard is called only after show(), once the dialog has been put on screen.
		alertDialog.showKeyboard();
		return alertDialog;
	}
	
	/**
	 * Accepts null. Unlike LoadingDialogUtil.dismiss, it does not check isShowing or the window
	 * first.
	 */
	public static void dismiss(AlertDialog dialog) {
		if (dialog != null) { 
			dialog.dismiss();
		}
	}
}

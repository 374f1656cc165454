/*
 * Creates LoadingDialog instances and closes them through a guarded dismiss. getLoadingDialog only
 * configures the dialog, while show and showNew also display it. Each variant sets the text and
 * outside-touch behaviour, some also a top margin or a show listener. Any exception is logged and
 * turned into a null result. Callers therefore may hold a null dialog and should close it through
 * dismiss, which skips null, hidden or windowless dialogs.
 */
package com.duowan.android.xianlu.util.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.duowan.android.xianlu.common.dialog.LoadingDialog;
import com.umeng.common.message.Log;

public class LoadingDialogUtil {
    private static final String tag = LoadingDialogUtil.class.getName();
    
    /**
     * Returns a configured dialog that is not yet visible, so the caller must call show() itself;
     * the result is null if construction or setup throws.
     */
    public static LoadingDialog getLoadingDialog(Context ctx, String msg, boolean isCompactMode, boolean isCanceledOnTouchOutside) {
        LoadingDialog loading = null;
        try {
            loading = new LoadingDialog(ctx, isCompactMode);
            loading.setText(msg);
            loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        } catch(Exception e) {
            Log.e(tag, e.getMessage(), e);
            loading = null;
        }
        return loading;
    }
	
	/**
	 * This int overload always uses non-compact mode and hands marginBottom to setMarginTop.
	 */
	public static LoadingDialog getLoadingDialog(Context ctx, String msg, int marginBottom, boolean isCanceledOnTouchOutside) {
		LoadingDialog loading = null;
		try {
			loading = new LoadingDialog(ctx, false);
			loading.setText(msg);
			loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            loading.setMarginTop(marginBottom);
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			loading = null;
		}
		return loading;
	}

	/**
	 * Shows a dialog with null text, in non-compact mode, that does not close on an outside touch.
	 */
	public static LoadingDialog show(Context ctx) {
		return show(ctx, null);
	}

	public static LoadingDialog show(Context ctx, String msg) {
		return show(ctx, msg, false, false);
	}

    /**
     * An exception from any step, show() included, is logged and the result becomes null, so a
     * half-configured dialog is never returned.
     */
    public static LoadingDialog show(Context ctx, String msg, boolean isCompactMode, boolean isCanceledOnTouchOutside) {
        LoadingDialog loading = null;
        try {
            loading = new LoadingDialog(ctx, isCompactMode);
            loading.setText(msg);
            loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            loading.show();
        } catch(Exception e) {
            Log.e(tag, e.getMessage(), e);
            loading = null;
        }
        return loading;
    }

	/**
	 * Overload choice matters: an int second argument takes the margin path, while a String takes
	 * the compact-flag path with compact mode off.
	 */
	public static LoadingDialog show(Context ctx, int marginBottom) {
		return show(ctx, null, marginBottom);
	}
	
	public static LoadingDialog show(Context ctx, String msg, int marginBottom) {
		return show(ctx, msg, marginBottom, false);
	}
	
	public static LoadingDialog show(Context ctx, String msg, int marginBottom, boolean isCanceledOnTouchOutside) {
		LoadingDialog loading = null;
		try {
			// Non-compact mode is fixed whenever a margin is given; compact mode and a margin
			// cannot be combined through these helpers.
			loading = new LoadingDialog(ctx, false);
			loading.setText(msg);
			loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            loading.setMarginTop(marginBottom);
			loading.show();
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			loading = null;
		}
		return loading;
	}

	/**
	 * Not compact. margin goes to setMarginTop.
	 */
	@Deprecated
	public static LoadingDialog showNew(Context ctx, String msg, int margin, boolean isCanceledOnTouchOutside) {
		// Runs the same steps as show(ctx, msg, int, boolean), so both give identical dialogs for
		// identical arguments.
		LoadingDialog loading = null;
		try {
			loading = new LoadingDialog(ctx, false);
			loading.setText(msg);
			loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			loading.setMarginTop(margin);
			loading.show();
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			loading = null;
		}
		return loading;
	}

    public static LoadingDialog show(Context ctx, String msg, int marginBottom, boolean isCanceledOnTouchOutside,
                                     DialogInterface.OnShowListener listener) {
        LoadingDialog loading = null;
        try {
            loading = new LoadingDialog(ctx, false);
            loading.setText(msg);
            loading.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            loading.setMarginTop(marginBottom);
            // The listener is attached before show() so that it fires for this first showing.
            loading.setOnShowListener(listener);
            loading.show();
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
            loading = null;
        }
        return loading;
    }

	public static void dismiss(LoadingDialog loading) {
		// Null, already hidden or windowless dialogs are skipped silently, and an exception from
		// dismiss is only logged, so this can be called from any teardown path.
		if (loading != null && loading.isShowing() && loading.getWindow() != null) {
			try {
				loading.dismiss();
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
	}
}

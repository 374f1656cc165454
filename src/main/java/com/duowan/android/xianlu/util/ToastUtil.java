/*
 * Shows short-lived toast messages and a two-button confirmation dialog whose outcome is passed
 * back to a callback.
 */
package com.duowan.android.xianlu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;

public class ToastUtil {

/**
 * Delegates with Toast.LENGTH_SHORT as the duration.
 */
public static void show(Context ctx, String txt){
	show(ctx, txt, Toast.LENGTH_SHORT);
}

public static void show(Context ctx, String txt, int duration) {
	Toast.makeText(ctx, txt, duration).show();
}

/**
 * cb must be non-null because every way out of the dialog calls it: true only for the confirm
 * button, and false for the cancel button or for dismissal by the back key or an outside tap.
 */
public static void showNormalDia(final Context ctx, String msg, final CommonCallback cb){
	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
	builder.setTitle("系统消息");
	builder.setMessage(msg);
	  
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	       public void onClick(DialogInterface dialog, int which) {  
	    	   cb.exec(true);
	       }
	});  
	  
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){  
	       public void onClick(DialogInterface dialog, int which){  
	    	   cb.exec(false);
	       }  
	   });
	
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cb.exec(false);
		}
	});
	   
	builder.create().show();
}

}

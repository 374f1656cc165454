/*
 * Small UI helpers: binding a toggle button to a boolean saved through SharedPreferencesUtils, and
 * confirmation dialogs that report the choice to a CommonCallback. It also provides screen size
 * and visibility helpers and a Timer-based delayed or repeating job. Dialog callbacks receive true
 * for the confirm button and false otherwise.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.listenner.TimerCallback;
import com.duowan.android.xianlu.util.dialog.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UiUtils {
	
	public static void setSwitch(final Activity activity, final String key, final String setting, int toggleBtnId){
		setSwitch(activity, key, setting, toggleBtnId, false);
	}
	
	public static void setSwitch(final Activity activity, final String key, final String setting, int toggleBtnId, boolean defaultValue){//固定写法 
		// The key argument is the preferences file name and setting is the entry; the shorter
		// overload defaults to false.
		boolean switchSetted = SharedPreferencesUtils.readBoolean(activity, key, setting, defaultValue);//这个是读取本地保存设置开启开关信息的。

		((ToggleButton)activity.findViewById(toggleBtnId)).setChecked(switchSetted);
		((ToggleButton)activity.findViewById(toggleBtnId)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle writes the new state immediately.
				SharedPreferencesUtils.writeBoolean(activity, key, setting, isChecked);//这个是保存将要传输的设置类型
			}
		});
	}
	
	public static void alertBox(Context context, String msg ,final CommonCallback task){
		alertBox(context, msg, "确定", "取消", task);
	}
	
	public static void alertBox(Context context, final String msg, String okTxt, String cancleTxt , final CommonCallback task){
		// The Handler is created on the calling thread, which therefore needs a Looper. A message
		// with what equal to 1 counts as OK, and anything else as cancel.
		DialogUtil.confirm(context, "提示", msg, okTxt, cancleTxt,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				boolean isOk = msg.what==1;
				task.exec(isOk);
			}
        });
	}
	
	public static void alertBoxOld(Context context, String msg ,final CommonCallback task){
		// The message is shown as the dialog title. A null task is allowed, and the choice is then
		// ignored.
		new AlertDialog.Builder(context).setTitle(msg)
		.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(task!=null)
					task.exec(true);
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(task!=null)
					task.exec(false);
			}
		}).show();
	}
	
	public static void alertBox(Context context, String msg ,final CommonCallback taskTrue ,final CommonCallback taskFalse){
		new AlertDialog.Builder(context).setTitle(msg)
		.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(taskTrue!=null)
					taskTrue.exec(true);
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(taskFalse!=null)
					taskFalse.exec(false);
			}
		}).show();
	}
	
	public static Point getDefaultDisplaySize(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	/**
	 * @param b  true:visibility
	 */
	public static void enableBtn(View v, boolean b){
		// INVISIBLE keeps the view's layout space while hiding and disabling it.
		if(b) v.setVisibility(View.VISIBLE);
		else v.setVisibility(View.INVISIBLE);
		v.setEnabled(b);
	}

	/**
	 * @param context
	 * @param work
	 * @param delay 延迟毫秒
	 * @param delayPeriod 重复间隔时间  0:只执行一次 
	 */
	public static void timerWork(final Context context, final TimerCallback work, long delay,long delayPeriod){
		// A period that is zero, negative or above 100000000 ms becomes Long.MAX_VALUE, which
		// marks a single run. So delayPeriod 0 runs once after delay, while 5000 repeats every 5
		// seconds.
		final long period = delayPeriod>100000000 ||  delayPeriod<=0 ? Long.MAX_VALUE:delayPeriod;
		final TimerTask task = new TimerTask() {
        	@Override  
	        public void run() {
        		// Cancelling only stops later runs; exec is still called in this run.
        		if(work.isFinished()){
        			cancel();
        		}
        		work.exec(null);
        		// Only the Long.MAX_VALUE marker passes this test, so one-shot tasks cancel
        		// themselves after their first run.
        		if(period>Long.MAX_VALUE-1)
        			this.cancel();
        	}  
        };
        // Each call creates its own Timer, and work runs on that timer's thread, not the UI
        // thread.
        new Timer().schedule(task, delay, period);
	}
}

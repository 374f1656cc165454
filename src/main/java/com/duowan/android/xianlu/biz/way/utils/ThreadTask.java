/*
 * Runs one background job per instance through pre, background, progress and post hooks. The
 * constructor starts a private HandlerThread. execute calls onPreExecute on the calling thread and
 * posts to the background handler, which runs doInBackground and posts the result to a handler on
 * the main looper. There onPostExecute runs and the background thread is quit, so a second execute
 * would post to a looper that has already quit.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public abstract class ThreadTask<Params,Progress,Result> {

	private HandlerThread mHandlerThread;//后台线程
	private ThreadTask<Params, Progress, Result>.TaskHandler mHandler;//后台线程Handler，执行doInBackground
	private ThreadTask<Params, Progress, Result>.TaskHandler mUiHandler;//UIHandler，onPostExecute和onProgressUpdate回调在UI线程执行

	private Params[] mParams;
	private final static  int MESSAGE_INBACKGROUND = 0x00;
	private final static  int MESSAGE_POSTEXECUTE = 0x01;
	private final static  int MESSAGE_PROGRESS = 0x02;
	
	public ThreadTask(){
		mHandlerThread = new HandlerThread("ThreadTask", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();//开启线程
		
		mHandler = new TaskHandler(mHandlerThread.getLooper());//在另外一个线程开启
		mUiHandler = new TaskHandler(Looper.getMainLooper());//在主线程开启
	}
	
	protected void onPreExecute(){
	}
	protected abstract Result doInBackground(Params... params);
	protected void onProgressUpdate(Progress... progress){
		
	}
	
	protected final void publishProgress(Progress... progress){
		// Progress goes straight to the main-thread handler, so onProgressUpdate runs on the UI
		// thread in the order it was posted.
		mUiHandler.obtainMessage(MESSAGE_PROGRESS, progress).sendToTarget();
	}
	protected void onPostExecute(Result result){
	}
	
	public final boolean isCancelled() {
        return mHandlerThread.isInterrupted();
    }
	
	public final void cancel(boolean mayInterruptIfRunning) {
		if (!mHandlerThread.isInterrupted()) {
			try{
				mHandlerThread.quit();
				mHandlerThread.interrupt();
			}catch(SecurityException securityEx){
				securityEx.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// onCancelled runs on the caller's thread, even when the thread was already interrupted.
		onCancelled();
	}
	protected void onCancelled() {
		
    }
	public void execute(Params...params){
		mParams = params;
		this.onPreExecute();
		mHandler.sendEmptyMessage(MESSAGE_INBACKGROUND);
	}
	
	
	private class TaskHandler extends Handler{
		public TaskHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Both handlers share this switch; each only receives the message kinds that are sent
			// to it.
			switch (msg.what) {
			case MESSAGE_INBACKGROUND:
				mUiHandler.obtainMessage(MESSAGE_POSTEXECUTE,
						doInBackground(mParams)).sendToTarget();
				break;
			case MESSAGE_POSTEXECUTE:
				onPostExecute((Result)msg.obj);
				mHandlerThread.quit(); 
				break;
			case MESSAGE_PROGRESS:
				onProgressUpdate((Progress[]) msg.obj);
				break;
			}
		}
	}
}

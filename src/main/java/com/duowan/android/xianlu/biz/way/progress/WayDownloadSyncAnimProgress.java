/*
 * Drives the download or sync button of the way screen: a frame animation on the button image and
 * a percentage label beside it. startAnim picks the animation by progressType and clears the stop
 * flag. stopAnim sets the flag and halts the animation, after which integer progress no longer
 * changes the label. Progress values travel as handler messages of type SHOW_PROGRESS, and
 * setDownloadSyncProgress turns a value into label text. Clicking the hidden measuring image view
 * runs a self-test that feeds rising values through that message path.
 */
package com.duowan.android.xianlu.biz.way.progress;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.util.log.Log;

import java.util.concurrent.TimeUnit;

public class WayDownloadSyncAnimProgress implements View.OnClickListener {
    private static final String tag = WayDownloadSyncCircleProgress.class.getName();
    
    protected ImageView saveButtonIv;
    protected TextView saveButtonTv;
    /**
     * Counter used only by the self-test, and written from the background thread that testProgress
     * starts.
     */
    private int progress = 0;
    /**
     * Selects the animation in startAnim and stopAnim; the int default 0 equals
     * ProgressType.DOWNLOAD.
     */
    private int progressType;
    /**
     * The animation last started, kept so stopAnim can stop it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Set by stopAnim and cleared by startAnim; while true, integer progress is ignored but string
     * text is still shown.
     */
    private boolean isStop = false;
    private Handler handler;
    private ImageView aWayShowIvHideGetWidth;
    
    public static class ProgressType {
        /** download */
        public static final int DOWNLOAD = 0;
        /** sync */
        public static final int SYNC = 1;
    }
    
    public WayDownloadSyncAnimProgress(Activity activity, Handler handler) {
        this.handler = handler;

        aWayShowIvHideGetWidth = (ImageView) activity.findViewById(R.id.a_way_show_iv_hide_get_width);
        saveButtonIv = (ImageView) activity.findViewById(R.id.a_way_show_download_iv);
        saveButtonTv = (TextView) activity.findViewById(R.id.a_way_show_download_tv);
        
        aWayShowIvHideGetWidth.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_way_show_iv_hide_get_width:
                testProgress();
                break;
        }
    }
    
    /**
     * send message up to handler
     * 
     * @param showObject
     */
    public void sendProgressMessage(Object showObject) {
        // With no handler the value is logged and dropped rather than sent.
        if(handler == null){
            Log.e(tag, "sendProgressMessage handler can not be null, please set handler");
        }else{
            Message msg = new Message();
            msg.what = WayShowAty.MSG_TYPE.SHOW_PROGRESS;
            msg.obj = showObject;
            handler.sendMessage(msg);
        }
    }
    
    public synchronized void setDownloadSyncProgress(Object progress) {
        Object showProgress;
        // Integers are capped at 100 and shown with a percent sign, so 102 becomes "100%"; strings
        // are shown verbatim; any other type leaves the label unchanged.
        if (progress instanceof Integer) {
            if (!isStop) {
                if ((Integer) progress > 100) {
                    showProgress = 100;
                } else {
                    showProgress = progress;
                }
                saveButtonTv.setText(showProgress + "%");
            }
        } else if (progress instanceof String) {
            saveButtonTv.setText(String.valueOf(progress));
        }
    }
    
    public int getProgressType() {
        return progressType;
    }
    
    /**
     * default is ProgressType.DOWNLOAD
     * @param progressType
     */
    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }
    
    public void startAnim() {
        isStop = false;
        switch (progressType) {
            case ProgressType.DOWNLOAD:
                saveButtonIv.setImageResource(R.drawable.anim_way_download);
                // The drawable is cast to AnimationDrawable, so the animation resource must be an
                // animation list; a type other than the two constants starts nothing.
                animationDrawable = (AnimationDrawable) saveButtonIv.getDrawable();
                animationDrawable.start();
                break;
            case ProgressType.SYNC:
                saveButtonIv.setImageResource(R.drawable.anim_way_sync);
                animationDrawable = (AnimationDrawable) saveButtonIv.getDrawable();
                animationDrawable.start();
                break;
        }
    }
    
    public void stopAnim() {
        isStop = true;
        switch (progressType) {
            case ProgressType.DOWNLOAD:
                // Stops only a running animation, so calling stopAnim twice, or before startAnim,
                // does nothing beyond setting the flag.
                if ((animationDrawable != null) && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                break;
            case ProgressType.SYNC:
                if ((animationDrawable != null) && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                break;
        }
    }
    
    public void testProgress() {
        progress = 0;
        startAnim();
        new Thread() {
            @Override
            public void run() {
                // Steps by 3 every 100 ms and sends each value: 3, 6, ..., 99, then 102, where the
                // loop ends, so 34 messages go out and the last exceeds 100.
                while (progress <= 100) {
                    progress += 3;
                    sendProgressMessage(progress);

                    Log.i(tag, "testProgress before sleep progress="+progress);
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(tag, "testProgress after sleep progress="+progress);
                }
                
                // After the loop progress is 102, so this check always passes and the animation is
                // stopped from this background thread.
                if (progress >= 100) {
                    stopAnim();
                }
            }
        }.start();
    }
}

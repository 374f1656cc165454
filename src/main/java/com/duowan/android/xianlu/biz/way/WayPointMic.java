/*
 * Hold-to-talk screen for a waypoint voice note, driven by the record button's touch listener
 * through an MP3RECAsyncTask. Pressing starts the task on the shared thread pool. Releasing stops
 * it, stores the file path in the static WayPointConstants.AUDIO_FILE for the caller to pick up,
 * and closes the screen. A cancelled gesture stops the task without handing the file over, and
 * onDestroy stops any recorder that is still running.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;
import com.duowan.android.xianlu.biz.way.processer.MP3RECAsyncTask;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;

/**
 * 路点语音留言：按住录音，松开后录音文件交给 WayPointConstants.AUDIO_FILE 并返回
 */
public class WayPointMic extends Activity {

    private String recordFileName;
    private MP3RECAsyncTask audioRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waypoint_mic);

        final ImageView volumeView = (ImageView) findViewById(R.id.volume);
        // The name is chosen once per screen, in the audio folder of the way cache directory. A
        // random value of 0.12345678 gives AUDIO_FILE_12345678.mp3. Every press on this screen
        // records to this same path.
        recordFileName = FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(),
                "audio/AUDIO_FILE_" + (int) (Math.random() * 100000000) + ".mp3");

        findViewById(R.id.recordButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    audioRecorder = new MP3RECAsyncTask(recordFileName, volumeView);
                    audioRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (event.getAction() == MotionEvent.ACTION_UP && audioRecorder != null) {
                    audioRecorder.stop();
                    audioRecorder = null;
                    WayPointConstants.AUDIO_FILE = recordFileName;
                    finish();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL && audioRecorder != null) {
                    audioRecorder.stop();
                    audioRecorder = null;
                }
                // Consuming every event, ACTION_DOWN included, is what keeps the later UP and
                // CANCEL events coming to this listener.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a recording left running when the screen goes away mid-press.
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder = null;
        }
        super.onDestroy();
    }
}

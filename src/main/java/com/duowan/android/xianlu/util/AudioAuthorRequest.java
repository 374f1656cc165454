/*
 * Checks the microphone in doInBackground by opening a minimal AudioRecord, starting it and
 * reading once; any failure or exception gives false. The AudioRecord is released on every path.
 * onPostExecute then runs on the main thread and passes the Boolean to the callback, which must be
 * set before execute().
 */
package com.duowan.android.xianlu.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 录音权限检测：试着打开麦克风录一小段，能录到数据才算可用。
 * 结果(Boolean)在主线程回调给 setCallBack 设置的回调。
 */
public class AudioAuthorRequest extends AsyncTask<Void, Void, Boolean> {
    private static final String tag = AudioAuthorRequest.class.getName();
    private static final int SAMPLE_RATE = 8000;

    private GeneralCallBack callBack;

    public void setCallBack(GeneralCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            // Catches a start that did not take effect without throwing.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            short[] buffer = new short[size];
            // read returns the number read or a negative error code; only a positive count passes.
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (Exception e) {
            Log.e(tag, "audio record check failed: " + e.getMessage());
            return false;
        } finally {
            if (record != null) {
                // Runs even after return false or an exception.
                record.release();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callBack != null) {
            callBack.callback(result);
        }
    }
}

/*
 * Plays a raw 16-bit PCM file through AudioTrack on an AsyncTask background thread and reports the
 * end on the UI thread. doInBackground starts playback with play(), then polls the track until it
 * stops playing or the task is cancelled. It then publishes progress 1, which makes
 * onProgressUpdate run the callback.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer extends AsyncTask<Object, Integer, Object> {

	String recordFileName;
	AudioTrack audioTrack;
	ImageView volumeView;
	
	private boolean isStop;
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	CommonCallback callback;

	public AudioPlayer(String recordFileName, CommonCallback callback) {
		this.recordFileName = recordFileName;
		this.callback = callback;
	}
	
	public AudioPlayer(String recordFileName, ImageView volume,CommonCallback callback) {
		volumeView = volume;
		this.recordFileName = recordFileName;
		this.callback = callback;
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only a value of 1 or more triggers the callback, and doInBackground publishes exactly 1
		// once playback is over.
		if (values != null && values.length > 0 && values[0] >= 1) {
			if (callback != null) {
				callback.exec(null);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {

		play();
		
		// If play() failed and left audioTrack null, the loop ends at once, so the callback still
		// fires.
		while (!isCancelled() && audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		publishProgress(1);
		if (isCancelled()) {
			if (audioTrack != null) {
				audioTrack.stop();
			}
		} else {
			// On natural completion the task marks itself cancelled, so AsyncTask delivers
			// onCancelled instead of onPostExecute.
			cancel(false);
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 播放语音
	public void play() {

		File file = new File(recordFileName);

		// Each sample is two bytes, so a 4410-byte file gives 2205 shorts, which is 0.2 s at 11025
		// Hz.
		int shortSizeInBytes = (int) (file.length() / 2);

		short[] audiodata = new short[shortSizeInBytes];
		int i = 0;

		try {
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			DataInputStream dis = new DataInputStream(bin);

			while (dis.available() > 0) {
				audiodata[i] = dis.readShort();
				i++;
			}
			dis.close();

			// The buffer holds the whole clip in bytes, so the single write below queues every
			// sample.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, shortSizeInBytes * 2, AudioTrack.MODE_STREAM);

			audioTrack.play();
			audioTrack.write(audiodata, 0, shortSizeInBytes);
			// The marker sits at the clip's last frame, and reaching it stops and releases the
			// track. That ends the polling loop in doInBackground.
			audioTrack.setNotificationMarkerPosition(shortSizeInBytes);
			audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

				@Override
				public void onPeriodicNotification(AudioTrack track) {
				}

				@Override
				public void onMarkerReached(AudioTrack track) {
					audioTrack.stop();
					audioTrack.release();
				}

			});

		} catch (Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}
	}

}

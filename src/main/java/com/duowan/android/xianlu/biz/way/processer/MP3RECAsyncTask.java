/*
 * Records audio to an MP3 file on a background thread while showing the live volume.
 * doInBackground runs record, which recreates the file, builds an MP3Recorder and routes its
 * volume callback through publishProgress, so onProgressUpdate changes the volume icon on the UI
 * thread. stop may come from another thread; stopped and mp3Rec are volatile so record sees the
 * request.
 */
package com.duowan.android.xianlu.biz.way.processer;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.lib.mp3recorder.MP3Recorder;
import com.duowan.android.xianlu.util.log.Log;

import java.io.File;
import java.io.IOException;

public class MP3RECAsyncTask extends AsyncTask<Object, Integer, Object>{
	
	private static final String tag = MP3RECAsyncTask.class.getSimpleName();
	
	private volatile MP3Recorder mp3Rec;
	private volatile boolean stopped;
	private ImageView volumeView;
	private String recordFileName;
	private long initTimeMillis;
	public MP3RECAsyncTask(String recordFileName,ImageView volumeView) {
		this.volumeView = volumeView;
		this.recordFileName = recordFileName;
		initTimeMillis = System.currentTimeMillis();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values.length >= 1 && values[0] != null ) {
			
			int value_ = values[0].intValue();
			// Maps the level to six icons; for example, 350 shows volume2, anything under 200
			// volume0, and 900 or more volume5.
			if(value_ < 200 ){
				volumeView.setImageResource(R.drawable.volume0);
			}else if(value_ >= 200 && value_ < 300 ){
				volumeView.setImageResource(R.drawable.volume1);
			}else if(value_ >= 300 && value_ < 450 ){
				volumeView.setImageResource(R.drawable.volume2);
			}else if(value_ >= 450 && value_ < 600 ){
				volumeView.setImageResource(R.drawable.volume3);
			}else if(value_ >= 600 && value_ < 900 ){
				volumeView.setImageResource(R.drawable.volume4);
			}else{
				volumeView.setImageResource(R.drawable.volume5);
			}
			
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		record();
		return null;
	}
	public void record(){
		Log.i(tag, String.format("record step1 cost %s milliscond.",System.currentTimeMillis() - initTimeMillis));
		File mp3File = new File(recordFileName);
		// An existing file is removed so each recording starts from an empty file.
		if (mp3File.exists()) {
			mp3File.delete();
		} 
		try {
			mp3File.createNewFile();
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			// Thrown on the background thread, so the task ends without starting a recorder.
			throw new IllegalStateException("Failed to create " + mp3File.toString());
		}
		mp3Rec = new MP3Recorder(mp3File);
		mp3Rec.setMP3RecVolumeListener(new MP3RecVolumeListener() {
			
			@Override
			public void volumeUpdate(int value) {
				publishProgress(value);
			}
		});
		try {
			Log.i(tag, String.format("record step2 cost %s milliscond.",System.currentTimeMillis() - initTimeMillis));
			// Checked before and after start, so a stop that arrives while start runs still halts
			// the recorder.
			if (stopped) {
				return;
			}
			mp3Rec.start();
			if (stopped) {
				mp3Rec.stop();
			}
			Log.i(tag, String.format("record step3 cost %s milliscond.",System.currentTimeMillis() - initTimeMillis));
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			throw new IllegalStateException("Failed to start REC");
		}
	}
	/**
	 * If record has not yet created the recorder, the recording is kept from starting.
	 */
	public void stop() {
		Log.i(tag, String.format("stop step1 cost %s milliscond.",System.currentTimeMillis() - initTimeMillis));
		// The flag is set first, so a record call that has not yet started sees it.
		stopped = true;
		if(mp3Rec != null){
			mp3Rec.stop();
		}
		Log.i(tag, String.format("stop step2 cost %s milliscond.",System.currentTimeMillis() - initTimeMillis));
	}
}

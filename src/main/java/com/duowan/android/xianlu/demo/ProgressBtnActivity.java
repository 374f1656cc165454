/*
 * Drives progress widgets from audio playback. Tapping the first bar or the waypoint bar releases
 * any current MediaPlayer and streams a fixed audio address. The waypoint bar is also disabled
 * until completion or an error releases the player. Once prepared, playback starts, the duration
 * is turned into a tick count, and showProgress2 starts a thread that posts messages to the
 * handler field every sleepTime milliseconds. The handler, on the main thread, steps the
 * voice-wave image and advances the bar. progressThread is shared so that a newer thread, or
 * onDestroy setting it to null, makes the older loop exit.
 */
package com.duowan.android.xianlu.demo;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.common.view.button.ProgressButton;
import com.duowan.android.xianlu.common.view.progressbar.CustomProgressBar;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.IOException;

public class ProgressBtnActivity extends Activity {

	private static final String tag = ProgressBtnActivity.class.getName();

	private ProgressButton progressButton;
	private ImageView ivVoiceWave;
	private CustomProgressBar mProgressBar;
	private CustomProgressBar mProgressBar2;
	private CustomProgressBar liWayPointCpbProgresBar;
	private ImageView liWayPointIvVoiceWave;
	private MediaPlayer mediaPlayer;
	/** The counting thread of the current playback; an older one stops when this is replaced. */
	private volatile Thread progressThread;
	/**
	 * Playback length in milliseconds; it and max are written in onPrepared and read by the
	 * counting thread.
	 */
	private int duration;
	private int max;
	/**
	 * Length of one progress tick in milliseconds, so 1000 / sleepTime gives 5 ticks per second.
	 */
	private int sleepTime = 200;
	private final String path = "http://media.example/group1/M01/BB/20/tz0MDVHC46KQtrCDAAOsZ4gXXl4583.mp3";

	/**
	 * Tag values stored on the voice-wave images; each step moves 1 to 2, 2 to 3 and 3 back to 1.
	 */
	public static class VOICE_WAVE {
		public static final String VOICE_1 = "1";
		public static final String VOICE_2 = "2";
		public static final String VOICE_3 = "3";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_btn_activity);
		progressButton = (ProgressButton) findViewById(R.id.progress_btn);
		ivVoiceWave = (ImageView) findViewById(R.id.iv_voice_wave);
		progressButton.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {

			@Override
			public void onClickListener() {
				Toast.makeText(ProgressBtnActivity.this, "点击事件", Toast.LENGTH_SHORT).show();
			}
		});

		mProgressBar = (CustomProgressBar) findViewById(R.id.cpb_progresbar);
		mProgressBar.setProgressDesc("剩余");
		mProgressBar.setProgressColor(Color.parseColor("#F6CB82"));
		mProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing first keeps at most one MediaPlayer alive across repeated taps.
				releaseMediaPlayer();
				playAudio();
			}
		});

		mProgressBar2 = (CustomProgressBar) findViewById(R.id.cpb_progresbar2);
		mProgressBar2.setProgressDesc("剩余");
		mProgressBar2.setMaxProgress(100);
		mProgressBar2.setProgressColor(Color.parseColor("#79aa6b"));
		// Sets the second bar to 80 out of the 100 set just above, with 2000 as the second
		// argument.
		mProgressBar2.setCurProgress(80, 2000);

		liWayPointCpbProgresBar = (CustomProgressBar) findViewById(R.id.li_waypoint_cpb_progresbar);
		liWayPointCpbProgresBar.setIsShowDesc(false);
		liWayPointCpbProgresBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ProgressBtnActivity.this, "点击事件", Toast.LENGTH_SHORT).show();
				liWayPointCpbProgresBar.setEnabled(false);
				releaseMediaPlayer();
				playAudio();
			}
		});
		liWayPointIvVoiceWave = (ImageView) findViewById(R.id.li_waypoint_iv_voice_wave);

	}

	private void playAudio() {
		// If setDataSource or a later call throws, the exception is only logged and this player
		// stays in the field, so the next releaseMediaPlayer frees it.
		mediaPlayer = new MediaPlayer();
		Log.i(tag, "mediaPlayer=" + mediaPlayer);
		Log.i(tag, "path=" + path);
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					duration = mediaPlayer.getDuration();
					// Turns the duration into whole seconds times ticks per second; for example,
					// 183400 ms rounds to 183 s, times 5 gives 915 ticks of 200 ms each.
					max = Math.round(duration * 1f / 1000) * (1000 / sleepTime);
					Log.i(tag, "duration=" + duration + ", max=" + max);
					liWayPointCpbProgresBar.setMaxProgress(max);
					showProgress2();
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e(tag, "setOnCompletionListener mp=" + mp);
					Toast.makeText(ProgressBtnActivity.this, "播放完毕", Toast.LENGTH_SHORT).show();
					releaseMediaPlayer();
					liWayPointCpbProgresBar.setEnabled(true);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(tag, "setOnErrorListener what=" + what + ", extra=" + extra);
					Toast.makeText(ProgressBtnActivity.this, "播放出错", Toast.LENGTH_SHORT).show();
					releaseMediaPlayer();
					liWayPointCpbProgresBar.setEnabled(true);
					// boolean handle=true 表示主动处理错误
					boolean handle = false;
					return handle;
				}
			});
		} catch (IllegalArgumentException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (SecurityException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	/**
	 * Counts from 0 to max inclusive on a background thread, setting the button progress each
	 * tick; even when max is 0 the loop runs once and sends the final message 0.
	 */
	private void showProgress() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					showVoiceWave(VOICE_WAVE.VOICE_2);
				} else {
					showVoiceWave(null);
				}
			}
		};
		new Thread() {
			public void run() {
				for (int curProgress = 0; curProgress <= max; curProgress++) {
					Log.i(tag, "showProgress max=" + max + ", progress=" + curProgress);
					progressButton.setProgress(curProgress);
					// 数值为max时，显示一个声音图标
					if (curProgress == max) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					try {
						Thread.currentThread().sleep(sleepTime);
					} catch (InterruptedException e) {
						Log.e(tag, e.getMessage(), e);
					}
				}
			}
		}.start();
	}

	private void showVoiceWave(String voiceWaveTag) {
		// The view must already carry a tag, or toString fails; a null or empty argument means
		// step from that current tag.
		String curVoiceWave = ivVoiceWave.getTag().toString();
		if (!StringUtil.isNotEmpty(voiceWaveTag)) {
			voiceWaveTag = curVoiceWave;
		}

		// An explicit VOICE_2 jumps straight to the voice3 image with tag 3; a tag outside 1 to 3
		// changes nothing.
		if (VOICE_WAVE.VOICE_1.equals(voiceWaveTag)) {
			ivVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice2));
			ivVoiceWave.setTag(VOICE_WAVE.VOICE_2);
		} else if (VOICE_WAVE.VOICE_2.equals(voiceWaveTag)) {
			ivVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice3));
			ivVoiceWave.setTag(VOICE_WAVE.VOICE_3);
		} else if (VOICE_WAVE.VOICE_3.equals(voiceWaveTag)) {
			ivVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice1));
			ivVoiceWave.setTag(VOICE_WAVE.VOICE_1);
		}
	}

	private void showProgress2() {
		// Resets the bar before counting starts at 1, so a max of 0 posts no ticks at all.
		liWayPointCpbProgresBar.setCurProgress(0, 0);
		progressThread = new Thread() {
			public void run() {
				// Checking progressThread == this makes the loop stop once a newer call replaces
				// the field or onDestroy clears it.
				for (int curProgress = 1; curProgress <= max && progressThread == this; curProgress++) {
					Log.i(tag, "showProgress2 progress=" + curProgress);
					// 数值为max时，显示一个声音图标
					if (curProgress == max) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}

					// Message 100 carries the tick in arg1 so the bar is updated on the handler's
					// thread rather than here.
					Message msg = new Message();
					msg.what = 100;
					msg.arg1 = curProgress;
					handler.sendMessage(msg);
					try {
						// An interrupted sleep is only logged and counting goes on with the next
						// tick.
						Thread.currentThread().sleep(sleepTime);
					} catch (InterruptedException e) {
						Log.e(tag, e.getMessage(), e);
					}
				}
			}
		};
		progressThread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the counting thread's
	 * messages are handled there: 0 and 1 step the waypoint wave image, and 100 sets the bar to
	 * arg1.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showVoiceWave2(VOICE_WAVE.VOICE_2);
			} else if (msg.what == 1) {
				showVoiceWave2(null);
			} else if (msg.what == 100) {
				liWayPointCpbProgresBar.setCurProgress(msg.arg1, 0);
			}
		}
	};

	private void showVoiceWave2(String voiceWaveTag) {
		String curVoiceWave = liWayPointIvVoiceWave.getTag().toString();
		if (!StringUtil.isNotEmpty(voiceWaveTag)) {
			voiceWaveTag = curVoiceWave;
		}

		if (VOICE_WAVE.VOICE_1.equals(voiceWaveTag)) {
			liWayPointIvVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice2));
			liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_2);
		} else if (VOICE_WAVE.VOICE_2.equals(voiceWaveTag)) {
			liWayPointIvVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice3));
			liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_3);
		} else if (VOICE_WAVE.VOICE_3.equals(voiceWaveTag)) {
			liWayPointIvVoiceWave.setImageDrawable(getResources().getDrawable(R.drawable.voice1));
			liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_1);
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseMediaPlayer() {
		// The null check makes a repeated call harmless, and nulling the field afterwards keeps a
		// released player from being used again.
		if (mediaPlayer != null) {
			// 释放资源，执行成功后，mediaplayer对象不能再使用。如需使用，需要new MediaPlayer()重新一个新对象
			mediaPlayer.release();
			// 释放资源
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		releaseMediaPlayer();
		// Clearing the field makes any running counting loop fail its identity check and stop at
		// its next tick.
		progressThread = null;
		super.onDestroy();
	}

	public void alertDialog(View view) {
		Log.i(tag, "alertDialog view=" + view);
		// The handler treats what 1 as the confirm button and -1 as cancel, and shows the entered
		// text from msg.obj in an info dialog.
		DialogUtil.input(this, "添加标签", "输入一个新的标签", "保存", "取消", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					DialogUtil.info(ProgressBtnActivity.this, "你点了“确定”，输入了“" + msg.obj + "”");
				} else if (msg.what == -1) {
					DialogUtil.info(ProgressBtnActivity.this, "你点了“取消”，输入了“" + msg.obj + "”");
				}
			}
		});
	}

}

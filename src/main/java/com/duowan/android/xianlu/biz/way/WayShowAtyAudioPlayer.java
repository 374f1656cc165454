/*
 * Plays one audio clip, either a local file or an http(s) URL, when a custom progress bar is
 * clicked, and animates a tick count and a three-frame voice-wave icon while it plays. bindView
 * stores the views and the path, and bindEvent wires the bar's click to doClick, which starts,
 * pauses or resumes playback on a single MediaPlayer. Once the player is prepared, showProgress
 * runs a background loop that posts a tick every sleepTime ms to the handler, which updates the
 * bar and steps the icon on the thread that built this object. The loop and the UI-side callbacks
 * share the fields progress, max and pause: pausing stops the loop, and resuming starts a new loop
 * from the current tick.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.common.view.progressbar.CustomProgressBar;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 展示线路浏览，展示线路点附带的音频播放
 */
public class WayShowAtyAudioPlayer {
    private static final String tag = WayShowAtyAudioPlayer.class.getName();

    private Context context;
    private CustomProgressBar liWayPointCpbProgresBar;
    private ImageView liWayPointIvVoiceWave;
    private String audioPath = "";// 音频路径

    private MediaPlayer mediaPlayer;
    /**
     * Stays open for the whole playback because the MediaPlayer reads from its descriptor;
     * releaseMediaPlayer closes it.
     */
    private FileInputStream fis;
    private View rootView;
    
    /**
     * Tick period of the progress loop in milliseconds; it also gives the ticks per second (1000 /
     * 200 = 5) used to compute max.
     */
    private int sleepTime = 200;// 睡眠时间
    private int duration;// 总的播放时间
    /**
     * Number of ticks the bar counts up to, roughly the duration in seconds times 5.
     */
    private int max;// 进度条显示的最大值
    /**
     * Tick counter advanced by the background loop; pausing does not reset it, so a resumed loop
     * carries on from where it stopped.
     */
    private int progress = 1;// 进度条当前的值
    /**
     * Written by pauseAudio, continueAudio and the prepared callback, and read by the progress
     * loop as its stop signal.
     */
    private boolean pause = false;// 是否暂停
    /**
     * Becomes true only when the async prepare finishes; continueAudio does nothing until then.
     */
    private boolean prepared = false;// 是否已准备好

    /**
     * 获取音频路径
     * 
     * @return
     */
    public String getAudioPath() {
        return audioPath;
    }

    /**
     * 设置音频路径
     * 
     * @param audioPath
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public View getRootView() {
        
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Looks up the bar and the icon in the activity's layout and uses the activity as the context.
     */
    public WayShowAtyAudioPlayer(Activity activity, String audioPath) {
        this.liWayPointCpbProgresBar = (CustomProgressBar) activity.findViewById(R.id.li_waypoint_cpb_progresbar);
        this.liWayPointIvVoiceWave = (ImageView) activity.findViewById(R.id.li_waypoint_iv_voice_wave);
        bindView(activity, liWayPointCpbProgresBar, liWayPointIvVoiceWave, audioPath);
    }

    /**
     * Does the same lookup as the activity form, but inside a given view such as a list item.
     */
    public WayShowAtyAudioPlayer(Context context, View view, String audioPath) {
        this.liWayPointCpbProgresBar = (CustomProgressBar) view.findViewById(R.id.li_waypoint_cpb_progresbar);
        this.liWayPointIvVoiceWave = (ImageView) view.findViewById(R.id.li_waypoint_iv_voice_wave);
        bindView(context, liWayPointCpbProgresBar, liWayPointIvVoiceWave, audioPath);
    }

    public WayShowAtyAudioPlayer(Context context, CustomProgressBar liWayPointCpbProgresBar,
            ImageView liWayPointIvVoiceWave, String audioPath) {
        bindView(context, liWayPointCpbProgresBar, liWayPointIvVoiceWave, audioPath);
    }
    
    /**
     * 绑定数据
     * 
     * @param context 上下文
     * @param liWayPointCpbProgresBar 进度条视图
     * @param liWayPointIvVoiceWave 声音显示视图
     * @param audioPath 音频路径
     */
    public void bindView(Context context, CustomProgressBar liWayPointCpbProgresBar,
            ImageView liWayPointIvVoiceWave, String audioPath) {
        // Only stores references and sets no listener, so bindEvent must follow before a click can
        // start playback.
        this.context = context;
        this.liWayPointCpbProgresBar = liWayPointCpbProgresBar;
        this.liWayPointIvVoiceWave = liWayPointIvVoiceWave;
        this.audioPath = audioPath;
    }
    
    /**
     * 绑定事件
     */
    public void bindEvent() {
        // With no bar there is nothing to click, so no listener is set and playback can only start
        // through a direct doClick call.
        if(liWayPointCpbProgresBar != null) {
            liWayPointCpbProgresBar.setIsShowDesc(false);
            liWayPointCpbProgresBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClick();
                }
            });
        }
    }
    
    /**
     * An existing player pauses if it is playing and resumes otherwise; with no player a new one
     * is built. While the first player is still preparing, isPlaying is false and prepared is
     * false, so a second click goes to continueAudio and does nothing.
     */
    public void doClick() {
        if (StringUtil.isEmpty(audioPath)) {
            Toast.makeText(context, "录音地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(tag, String.format("doClick mediaPlayer=%s", mediaPlayer));
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    pauseAudio();
                else
                    continueAudio();
            } else {
                // mediaPlayer is null on this branch, so this call only closes a file stream left
                // over from an earlier play.
                releaseMediaPlayer();
                playAudio();
            }
        }
    }

    /**
     * 播放
     */
    private void playAudio() {
        mediaPlayer = new MediaPlayer();
        // Cleared first so that continueAudio ignores clicks until onPrepared runs.
        prepared = false;
        Log.i(tag, "mediaPlayer=" + mediaPlayer);
        Log.i(tag, "audioPath=" + audioPath);

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Matches "http:" or "https:" anywhere in the path. Any other path is opened as a
            // local file and passed as a descriptor, so a missing file raises an IOException that
            // ends in onPlayFailed.
            if (audioPath.indexOf("http:") >= 0 || audioPath.indexOf("https:") >= 0) {
                mediaPlayer.setDataSource(audioPath);
            } else {
                File file = new File(audioPath);
                fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                mediaPlayer.setDataSource(fd);
            }

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    prepared = true;
                    progress = 1;
                    pause = false;
                    duration = mediaPlayer.getDuration();
                    // Whole seconds times ticks per second: a 12,400 ms clip rounds to 12 s, and
                    // 12 × (1000 / 200) gives 60 ticks of 200 ms.
                    max = Math.round(duration * 1.0f / 1000) * (1000 / sleepTime);
                    Log.i(tag, "duration=" + duration + ", max=" + max);
                    liWayPointCpbProgresBar.setMaxProgress(max);
                    showProgress();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e(tag, "setOnCompletionListener mp=" + mp);
                    // The counters are zeroed after the release so that showProgress below makes a
                    // single pass: with progress 0 and max 0 it posts the end icon and a bar value
                    // of 0, then stops.
                    releaseMediaPlayer();
                    duration = 0;
                    max = 0;
                    progress = 0;
                    pause = false;
                    showProgress();
                    liWayPointCpbProgresBar.setEnabled(true);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(tag, "setOnErrorListener what=" + what + ", extra=" + extra);
                    Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
                    // Dropping the player makes the next click build a new one.
                    releaseMediaPlayer();
                    liWayPointCpbProgresBar.setEnabled(true);
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            onPlayFailed(e);
        } catch (SecurityException e) {
            onPlayFailed(e);
        } catch (IllegalStateException e) {
            onPlayFailed(e);
        } catch (IOException e) {
           onPlayFailed(e);
        }

    }

    /**
     * Handles every setup exception in playAudio: it logs, shows the error toast, and releases the
     * player and the file stream.
     */
    private void onPlayFailed(Exception e) {
        Log.e(tag, e.getMessage(), e);
        Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
        releaseMediaPlayer();
    }

    /**
     * 暂停
     */
    private void pauseAudio() {
        Log.i(tag, String.format("pauseAudio mediaPlayer.isPlaying()=%s", mediaPlayer.isPlaying()));
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Setting pause ends the progress loop at its next check; progress keeps its value
                // for continueAudio.
                pause = true;
            }
        }
    }

    /**
     * 继续播放
     */
    private void continueAudio() {
        Log.i(tag, String.format("continueAudio mediaPlayer.isPlaying()=%s", mediaPlayer.isPlaying()));
        // The prepared check keeps a click made during async preparation from calling start on a
        // player that is not ready.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            pause = false;
            showProgress();
        }
    }

    /**
     * 展示音频进度
     */
    private void showProgress() {
        // Clears the bar first; the first tick message of the loop then sets the real value.
        liWayPointCpbProgresBar.setCurProgress(0, 0);
        // Each call starts a new single-thread executor, and shutdown right after submit lets its
        // thread exit when the loop ends. While progress <= max and not paused, each tick posts an
        // icon message (0 on the last tick, 1 otherwise) followed by a what-100 message carrying
        // the tick in arg1, then sleeps sleepTime ms.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                while (progress <= max && !pause) {
                    // On the last tick, for example tick 60 of 60, message 0 shows the end icon
                    // instead of the next wave frame.
                    if (progress == max) {// 显示结束图标
                        handler.sendEmptyMessage(0);
                    } else {// 显示声音传播图标
                        handler.sendEmptyMessage(1);
                    }
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                    progress++;
                    try {
                        TimeUnit.MILLISECONDS.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        Log.e(tag, e.getMessage(), e);
                    }
                }
            }
        });
        executorService.shutdown();

    }

    /**
     * 切换声音图标，vocal为空时按当前图标的tag切换
     * 
     * @param vocal
     */
    private void showVoiceWave(String vocal) {
        // Requires the icon to carry a tag already, because a null getTag() would throw here. With
        // no vocal the current tag picks the next frame, so tags cycle 1 → 2 → 3 → 1 while showing
        // voice2, voice3 and voice1. Passing VOICE_2 always lands on the voice3 drawable with tag
        // 3, which message 0 uses as the end icon. A tag other than "1" to "3" leaves the icon
        // unchanged.
        String tmpTag = liWayPointIvVoiceWave.getTag().toString();
        if (!StringUtil.isNotEmpty(vocal)) {
            vocal = tmpTag;
        }
        if (VOICE_WAVE.VOICE_1.equals(vocal)) {
            liWayPointIvVoiceWave.setImageDrawable(context.getResources().getDrawable(R.drawable.voice2));
            liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_2);
        } else if (VOICE_WAVE.VOICE_2.equals(vocal)) {
            liWayPointIvVoiceWave.setImageDrawable(context.getResources().getDrawable(R.drawable.voice3));
            liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_3);
        } else if (VOICE_WAVE.VOICE_3.equals(vocal)) {
            liWayPointIvVoiceWave.setImageDrawable(context.getResources().getDrawable(R.drawable.voice1));
            liWayPointIvVoiceWave.setTag(VOICE_WAVE.VOICE_1);
        }
    }
    
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object, and that thread must be the main thread for these view updates. Message 0 shows
     * the end icon, 1 steps the wave frame, and 100 sets the bar to arg1.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 显示结束图标
                showVoiceWave(VOICE_WAVE.VOICE_2);
            } else if (msg.what == 1) {
                // 显示声音传播图标
                showVoiceWave(null);
            } else if (msg.what == 100) {
                liWayPointCpbProgresBar.setCurProgress(msg.arg1, 0);
            }
        }
    };

    /**
     * 释放
     */
    public void releaseMediaPlayer() {
        // Nulling mediaPlayer is what makes the next doClick start a new player instead of
        // toggling. The file stream is closed but the field keeps it; reset clears it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(tag, e.getMessage(), e);
            }
        }

    }

    /**
     * 重置参数
     */
    public void reset() {
        // Also clears audioPath, so a later click only shows the empty-path toast until
        // setAudioPath or bindView supplies a new path.
        releaseMediaPlayer();
        audioPath = "";
        fis = null;
        duration = 0;
        max = 0;
        progress = 0;
        pause = false;

        // With every counter at zero the progress loop runs once, leaving the bar at 0 and the end
        // icon shown.
        showProgress();// 设置进度条中默认值为0，中间图标为结束图标
    }

    /**
     * 音频播放图标
     */
    public static class VOICE_WAVE {
        /** 声音图标第1个状态 */
        public static final String VOICE_1 = "1";
        /** 声音图标第2个状态 */
        public static final String VOICE_2 = "2";
        /** 声音图标第3个状态 */
        public static final String VOICE_3 = "3";
    }

}

/*
 * Runs text-to-speech requests one at a time on a single background loop. speak and playAudio
 * lazily create one TtsManager through initTtsManager, which initializes Baidu TTS and starts the
 * task on the thread pool only if that init succeeds. Callers push strings into the shared bounded
 * speakQueue and then raise hasNewSpeach. doInBackground polls one entry at a time, waits until
 * canNext is true, and hands plain text to BaiduTTS.speak. initTtsManager(Context) supplies the
 * ctx that the Baidu init reads, so it is called before the first speak or playAudio.
 */
package com.duowan.android.xianlu.biz.way.model;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.tts.client.SpeechError;
import com.duowan.android.xianlu.biz.way.listenner.BaiduTTSSpeechListener;
import com.duowan.android.xianlu.biz.way.utils.BaiduTTS;
import com.duowan.android.xianlu.util.log.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class TtsManager extends AsyncTask<Object, String, Object> {
    private static final String TAG = TtsManager.class.getSimpleName();

    /**
     * The single worker; it stays null until Baidu TTS init succeeds and the task has started, so
     * each later speak retries creating it.
     */
    private static TtsManager ttsManager;
    private static Context ctx;

    /**
     * Holds the result of BaiduTTS.initBaiduTTS; once true, the init is not repeated.
     */
    private static boolean isBaiduTtsOk = false;

    /**
     * Raised by producers after queuing and cleared by the worker when a poll yields nothing;
     * while it is false the worker only sleeps.
     */
    private static boolean hasNewSpeach = false;

    /**
     * Gate checked before each utterance: cleared just before BaiduTTS.speak, set again after it
     * and by the listener callbacks.
     */
    private boolean canNext = true;

    /**
     * Holds at most 100 entries. Once it is full, speak() and playAudio() block in put() while the
     * worker runs, until it polls an entry.
     */
    private static LinkedBlockingQueue<String> speakQueue = new LinkedBlockingQueue<String>(100);


    /**
     * The context is stored only while no worker exists, so calls made after the worker starts do
     * not replace it.
     */
    public static synchronized void initTtsManager(Context ctx) {
        if (ttsManager == null) {
            TtsManager.ctx = ctx;
        }
    }


    public static synchronized void initBaduTts() {
        if (!isBaiduTtsOk) {
            // The finish, error, progress and synthesize-finish callbacks set canNext on the
            // worker to reopen the gate; the start and data callbacks only delegate.
            BaiduTTSSpeechListener baiduTTSSpeechListener = new BaiduTTSSpeechListener() {
                @Override
                public void onError(String utteranceId, SpeechError error) {
                    super.onError(utteranceId, error);
                    ttsManager.canNext = true;
                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                    super.onSpeechFinish(utteranceId);
                    ttsManager.canNext = true;
                }

                @Override
                public void onSpeechProgressChanged(String utteranceId, int progress) {
                    super.onSpeechProgressChanged(utteranceId, progress);
                    ttsManager.canNext = true;
                }

                @Override
                public void onSpeechStart(String utteranceId) {
                    super.onSpeechStart(utteranceId);
                }

                @Override
                public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
                    super.onSynthesizeDataArrived(utteranceId, audioData, progress);
                }

                @Override
                public void onSynthesizeFinish(String utteranceId) {
                    super.onSynthesizeFinish(utteranceId);
                    ttsManager.canNext = true;
                }

                @Override
                public void onSynthesizeStart(String utteranceId) {
                    super.onSynthesizeStart(utteranceId);
                }
            };
            isBaiduTtsOk = BaiduTTS.initBaiduTTS(ctx, baiduTTSSpeechListener);
        }
    }

    /**
     * Synchronized so concurrent speak calls create at most one task; if init fails, the instance
     * is discarded and the next call tries again.
     */
    public static synchronized void initTtsManager() {
        if (ttsManager == null) {
            ttsManager = new TtsManager();
            if (!isBaiduTtsOk) {
                initBaduTts();
            }
            if (isBaiduTtsOk) {
                ttsManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ttsManager = null;
            }
        }

    }

    /**
     * Starts the worker on first use. The text is queued whether or not the worker could be
     * started; without a worker it is dropped if the queue is full.
     */
    public static void speak(String txt) {

        // The flag is raised only after the entry is queued; an interrupted put skips both steps,
        // so that text is lost.
        try {
            initTtsManager();
            queue(txt);
            hasNewSpeach = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for room while the worker runs; without a worker the entry is dropped if the queue
     * is full.
     */
    private static void queue(String entry) throws InterruptedException {
        if (ttsManager != null) {
            speakQueue.put(entry);
        } else {
            speakQueue.offer(entry);
        }
    }

    /**
     * 播放音频文件
     */
    public static void playAudio(String filepath) {
        try {
            initTtsManager();
            queue("file:" + filepath);
            hasNewSpeach = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute() called");
    }

    @Override
    protected Object doInBackground(Object... params) {
        String txtOrFile = null;

        // The loop has no exit, so the task holds one pool thread for as long as the process runs.
        while (true) {
            if (hasNewSpeach) {
                txtOrFile = speakQueue.poll();
                // An empty string is treated like an empty queue and clears the flag, so entries
                // behind it wait until the next speak or playAudio raises the flag again.
                if (txtOrFile == null || txtOrFile.length() == 0) {
                    hasNewSpeach = false;
                } else {
                    Log.i(TAG, "txtOrFile:" + txtOrFile);
                    while (canNext != true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only entries without the "file:" prefix reach BaiduTTS.speak; "file:"
                    // entries are polled and passed over.
                    if (!txtOrFile.startsWith("file:")) {
                        canNext = false;
                        int result = BaiduTTS.speak(txtOrFile);
                        if (result < 0) {
                            Log.i(null, " error[" + result + "],please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
                        }
                        canNext = true;
                    }
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

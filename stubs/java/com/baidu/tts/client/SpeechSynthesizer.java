// Stand-in for the Baidu TTS SDK's SpeechSynthesizer. It hands the text on to the platform's
// android.speech.tts.TextToSpeech (queued, QUEUE_ADD) and reports its progress to the listener.
// speak returns TextToSpeech's code: 0 when queued, negative on error. Model files, app id and
// keys are kept only; auth always succeeds.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.answer.auth.AuthInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the Baidu engine, it never calls onSynthesizeDataArrived or onSpeechProgressChanged, and
 * it fires each start pair and each finish pair together from the platform engine's callbacks.
 */
public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    /**
     * This value is stored in params but never read, so the platform's default voice speaks
     * whatever speaker is set.
     */
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_SPEED = "spd_speed";
    public static final String SPEAKER_FEMALE = "0";

    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private String appId, apiKey, secretKey;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public synchronized int initTts(TtsMode mode) {
        if (tts != null) {
            return 0;
        }
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.CHINESE);
                String speed = params.get(PARAM_SPEED);
                if (speed != null) {
                    // 0..9, 5 is the normal pace
                    tts.setSpeechRate(Integer.parseInt(speed) / 5f);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                SpeechSynthesizerListener l = listener;
                if (l != null) {
                    l.onSynthesizeStart(id);
                    l.onSpeechStart(id);
                }
            }

            @Override
            public void onDone(String id) {
                SpeechSynthesizerListener l = listener;
                if (l != null) {
                    l.onSynthesizeFinish(id);
                    l.onSpeechFinish(id);
                }
            }

            @Override
            public void onError(String id) {
                SpeechSynthesizerListener l = listener;
                if (l != null) {
                    // Every platform error gets the same fixed message, with no cause.
                    l.onError(id, new SpeechError("speech failed"));
                }
            }
        });
        return 0;
    }

    public int speak(String text) {
        TextToSpeech t;
        synchronized (this) {
            t = tts;
        }
        if (t == null) {
            return -1;
        }
        return t.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(nextId.getAndIncrement()));
    }
}

/*
 * Sets up and drives a Baidu speech synthesizer held entirely in static state. initBaiduTTS must
 * run first. It stores the context and listener and copies the Chinese and English model files and
 * the license from assets into a baiduTTS folder on external storage. It then configures,
 * authenticates and initialises the synthesizer against those copied files. speak forwards text to
 * the synthesizer, or returns -1 when none has been created.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;
import android.os.Environment;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.duowan.android.xianlu.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaiduTTS {

    // 纯中文
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license_20151207";
    // 纯英文 男女声
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    /**
     * Resolved on the first initialisation and reused by later calls.
     */
    private static String mSampleDirPath;
    private static final int PRINT = 0;
    private static SpeechSynthesizer mSpeechSynthesizer;
    /**
     * copyFromAssetsToSdcard opens assets through this, so it must be set before initialEnv runs.
     */
    private static Context ctx = null;
    public static SpeechSynthesizerListener speechSynthesizerListener;


    private static void initialEnv() {
    	
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + "/" + SAMPLE_DIR_NAME;
        }
        
        
        makeDir(mSampleDirPath);
       
        // Existing files are kept because isCover is false, so copying only happens the first time
        // or after a file was deleted.
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/" + LICENSE_FILE_NAME);
        // English models sit under an english/ folder in assets but are copied flat into the same
        // directory as the rest.
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_TEXT_MODEL_NAME);
    }


    private static void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // Copies when overwriting is requested or when the destination does not exist yet.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = ctx.getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; a 0-byte read writes
                // nothing and the loop continues.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                // A missing asset or an unopenable destination is only printed; nothing is
                // deleted.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure deletes the partial file, so the next initialisation
                // copies it again.
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 百度开发者平台上注册的 app_id、api_key 以及 secret key
    private static String appId = "YOUR_APP_ID";
    private static String apiKey = "YOUR_API_KEY";
    private static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Holds the last auth result, which initialTts checks to decide whether to continue.
     */
    private static AuthInfo authInfo;

    private static boolean initialTts() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(ctx);

        mSpeechSynthesizer.setSpeechSynthesizerListener(speechSynthesizerListener);
        
        // These paths point at files copied by initialEnv, so initialEnv has to run before this
        // method.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);

        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(apiKey, secretKey);

        // Authentication runs before initTts. If it fails, the method returns false without
        // calling initTts, but mSpeechSynthesizer stays assigned and speak will still forward to
        // it.
        authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);

        if (authInfo.isSuccess()) {
            toPrint("auth success");
                        
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, SpeechSynthesizer.SPEAKER_FEMALE);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "7");
            
            
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            toPrint("auth failed errorMsg=" + errorMsg);
            return false;
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        
        toPrint("auth success");
        return true;
    }

    private static void toPrint(String message) {
        Log.i(null, message);
    }

    public static int speak(String str) {
        if (mSpeechSynthesizer != null && str != null) {
            // Returns the synthesizer's own result code; -1 here means either no synthesizer
            // exists or str was null.
            return mSpeechSynthesizer.speak(str);
        }
        return -1;
    }

    /**
     * 
     * @param listener
     * @return 初始化成功返回true
     */
    public static boolean initBaiduTTS(Context cts, SpeechSynthesizerListener listener){
        // Both fields are stored before initialEnv and initialTts run, because both methods read
        // them.
        ctx = cts;
        speechSynthesizerListener = listener;
    	boolean isSuccess = false;
        try {
            initialEnv();
            isSuccess = initialTts();
            
        } catch (Exception e) {
            // Any exception from copying or configuring is printed, and the method reports false.
            e.printStackTrace();
        }
        
        return isSuccess;
    }
}

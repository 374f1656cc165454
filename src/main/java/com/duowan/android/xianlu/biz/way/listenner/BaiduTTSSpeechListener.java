/*
 * Implements every Baidu speech-synthesizer callback with an empty body, so synthesis and playback
 * events, errors included, are received and ignored. Because the class is not final, a subclass
 * can override only the events it cares about.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class BaiduTTSSpeechListener implements SpeechSynthesizerListener {

	@Override
	public void onError(String utteranceId, SpeechError error) {

	}

	@Override
	public void onSpeechFinish(String utteranceId) {

	}

	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {

	}

	@Override
	public void onSpeechStart(String utteranceId) {

	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

	}

	@Override
	public void onSynthesizeFinish(String utteranceId) {

	}

	@Override
	public void onSynthesizeStart(String utteranceId) {

	}

}

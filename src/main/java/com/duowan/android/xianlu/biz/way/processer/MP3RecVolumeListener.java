package com.duowan.android.xianlu.biz.way.processer;

/**
 * Callback through which the recorder reports each volume reading.
 */
public interface MP3RecVolumeListener {
	public void volumeUpdate(int value);
}

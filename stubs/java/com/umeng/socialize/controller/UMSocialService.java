// Stand-in for the Umeng social SDK's UMSocialService: keeps the share content; openShare opens
// nothing (no share panel, no other app) and only logs it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean directShare) {
		Log.i("UMSocialService", "openShare: " + shareContent
				+ (shareMedia == null ? "" : " " + shareMedia.getUrl()));
	}
}

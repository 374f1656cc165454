/*
 * Creates one Umeng share service when the class loads, and the whole app shares it.
 */
package com.duowan.android.xianlu.util;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享：全应用共用一个分享服务。
 */
public class ShareModule {

	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
}

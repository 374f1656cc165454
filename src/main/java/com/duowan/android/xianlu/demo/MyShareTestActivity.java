/*
 * Exercises the app's sharing and file helpers from three click handlers, after inflating the
 * layout and finding its two buttons. Two handlers hand text, an image address and a link to the
 * social share SDK, either directly or through ShareUtil. The third logs the cache directories
 * from FilePathUtil, writes test files through FileUtil and FileCacheUtil, and logs what comes
 * back.
 */
package com.duowan.android.xianlu.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.dialog.ShareUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class MyShareTestActivity extends Activity {

	private static final String tag = MyShareTestActivity.class.getName();

	private Button a_my_share_test_btn;
	private Button a_my_share_filepath_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_test_activity);
		initView();
	}

	private void initView() {
		a_my_share_test_btn = (Button) this.findViewById(R.id.a_my_share_test_btn);
		a_my_share_filepath_btn = (Button) this.findViewById(R.id.a_my_share_filepath_btn);
	}

	/**
	 * A public method taking a single View has the signature Android requires for a click handler
	 * named by a layout's onClick attribute, as do share and filePath below.
	 */
	public void shareOld(View view) {
		// The service is fetched by a descriptor string, and content and image are set on it
		// before openShare so the panel has something to share.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		mController.setShareContent( "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
		// 设置分享图片, 参数2为图片的url地址
		mController.setShareMedia(new UMImage(this, "http://www.baidu.com/img/bdlogo.png"));
		// 打开分享面板
		boolean directShare = false;
		mController.openShare(this, directShare);
	}

	public void share(View view) {
		// Passes a title, body text, an image address, a link, and a final line built by prefixing
		// the caption with the app_name string resource.
		ShareUtil.share(MyShareTestActivity.this, "分享标题", "分享什么内容呢~~，还没想好呢...",
				"http://images.example/640_360_9.jpg", "http://trail.example",
				MyShareTestActivity.this.getResources().getString(R.string.app_name)
						+ "：丹霞山徒步穿越  http://trail.example");
	}

	public void filePath(View view) {
		FilePathUtil filePathUtil = FilePathUtil.getInstance();
		String imageCacheDir = filePathUtil.getImageOtherCacheDir();
		String wayCacheDir = filePathUtil.getWayCacheDir();
		String otherCacheDir = filePathUtil.getImageOtherCacheDir();
		Log.i(tag, "filePath imageCacheDir=" + imageCacheDir);
		Log.i(tag, "filePath wayCacheDir=" + wayCacheDir);
		Log.i(tag, "filePath otherCacheDir=" + otherCacheDir);

		// The same file name is written under the way cache directory and under the package files
		// path, so the two logged full paths show where each location resolves.
		String sdcardFileFullPath = FileUtil.writeInPathFile(this, filePathUtil.getWayCacheDir(), "file_test.txt",
				"sdcard..........");
		Log.i(tag, "filePath sdcardFileFullPath=" + sdcardFileFullPath);
		String memFileFullPath = FileUtil.writeInPathFile(this, filePathUtil.getPackageFilesPath(this), "file_test.txt",
				"sdcard..........");
		Log.i(tag, "filePath memFileFullPath=" + memFileFullPath);
		// Writes and then reads back the USER_INFO cache entry, so the logged content shows
		// whether FileCacheUtil returns the text it just stored.
		String fileNameFull = FileCacheUtil.writeCacheFile(this, FileCacheType.USER_INFO, "我是一棵松，小小的石头哦");
		Log.i(tag, "filePath fileNameFull=" + fileNameFull);
		String content = FileCacheUtil.readCacheFile(this, FileCacheType.USER_INFO);
		Log.i(tag, "filePath content=" + content);

	}

}

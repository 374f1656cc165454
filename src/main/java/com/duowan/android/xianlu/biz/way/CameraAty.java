package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.duowan.android.xianlu.util.img.BitmapUtil;

/**
 * 记录中添加路点: 调用系统相机拍照, 照片存到线路缓存目录, 再打开路点编辑 WayPointEditor (extra "path")
 */
public class CameraAty extends Activity {

	/**
	 * Request code that onActivityResult checks to recognise the camera's answer.
	 */
	private static final int REQUEST_CAMERA = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时相机已经打开过
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 同 WayRecordShow.onActivityResult 的 17 分支: 相机返回的 "data" 图存成文件后交给编辑页
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			// Without an output extra, the camera intent returns its picture as a small bitmap
			// under the "data" extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = BitmapUtil.saveBitmap(bitmap);
			Intent intent = new Intent(this, WayPointEditor.class);
			intent.putExtra("path", "file://" + path);
			startActivity(intent);
		}
		finish();
	}
}

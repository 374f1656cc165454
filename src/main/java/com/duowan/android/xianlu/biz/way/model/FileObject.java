package com.duowan.android.xianlu.biz.way.model;

/**
 * 文件上传后的回调对象
 *
 */
public interface FileObject {

	/**
	 * 上传后的回调
	 * @param localPath
	 * @param remoteUrl
	 */
	void imgUploaded(String localPath, String remoteUrl);
}

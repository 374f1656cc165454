/*
 * Returns one fixed local image path, either raw from getImg or as a file-scheme URI through the
 * image loader's Scheme.FILE.wrap. getRandomImg returns the same path.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImgTest {

	public static void main(String[] args) {
	}
	
	/**
	 * 加载本地文件url
	 * @return
	 */
	public static String getImgLoadFile() {
		return ImageDownloader.Scheme.FILE.wrap(getImg());
	}
	
	public static String getImg() {
		return "/storage/emulated/0/wildman/20150630_012010.jpg";
	}
	
	public static String getRandomImg() {
		return getImg();
	}
}

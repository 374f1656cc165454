/*
 * Holds, for each of four storage buckets, its bucket name and its upload, download and plain host
 * names. Bs2ClientUtil and StoreFileClient compare bucket names against these values and build
 * URLs from the hosts.
 */
package com.duowan.android.xianlu.common.store.bs2;

public class Bs2Constant {
	public static final class PIC {
		public static final String BUCKETNAME = "yyfandomimage";
		/**
		 * The host fields are not final, so reassigning one at runtime changes what every later
		 * builder call returns; only BUCKETNAME is a compile-time constant.
		 */
		public static String IMAGE_UP_HOST = "yyfandomimage.upload.store.example";
		public static String IMAGE_DOWN_HOST = "yyfandomimage.download.store.example";
		public static String IMAGE_HOST = "yyfandomimage.store.example";
	}

	public static final class VIDEO {
		public static final String BUCKETNAME = "yyfandomvideo";
		public static String VIDEO_UP_HOST = "yyfandomvideo.upload.store.example";
		public static String VIDEO_DOWN_HOST = "yyfandomvideo.download.store.example";
		public static String VIDEO_HOST = "yyfandomvideo.store.example";
	}
	
	//----------------xianlu start---------------------------------//
	
	public static final class PIC_XIANLU {
		/**
		 * The two xianlu bucket names are the only ones StoreFileClient's public factories
		 * request.
		 */
		public static final String BUCKETNAME = "xianlu";
		public static String IMAGE_UP_HOST = "xianlu.upload.store.example";
		public static String IMAGE_DOWN_HOST = "xianlu.download.store.example";
		public static String IMAGE_HOST = "xianlu.store.example";
	}

	public static final class VIDEO_XIANLU {
		public static final String BUCKETNAME = "xianluvideo";
		public static String VIDEO_UP_HOST = "xianluvideo.upload.store.example";
		public static String VIDEO_DOWN_HOST = "xianluvideo.download.store.example";
		public static String VIDEO_HOST = "xianlu.store.example";
	}
	
	//----------------xianlu end---------------------------------//
}

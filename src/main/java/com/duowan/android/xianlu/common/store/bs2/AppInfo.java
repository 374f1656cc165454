/*
 * Holds one bucket name and hands it out both as the bucket name and as the access key.
 */
package com.duowan.android.xianlu.common.store.bs2;

/**
 * The BS2 settings of one bucket. The store knows a client by its bucket name: the token server
 * is asked with the bucket name as access id (see Bs2SecClient), and the same name is sent as
 * the AccessId header.
 */
public class AppInfo {

	/**
	 * The only state, set once in the constructor.
	 */
	private String bucketName;

	public AppInfo(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getAccessKey() {
		return bucketName;
	}
}

/*
 * Builds request URLs and Host header values for the storage buckets and runs raw HTTP requests,
 * with SHA-1 hex hashing as a helper. Most builders pick a host by comparing the bucket name with
 * the Bs2Constant bucket names, and fall back to bucketName + "." + BS2_DOMAIN for any other name.
 * Builders that call equals on the argument need a non-null bucket name, or they throw
 * NullPointerException.
 */
package com.duowan.android.xianlu.common.store.bs2;

import com.duowan.android.xianlu.common.store.util.SmartdnsUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class Bs2ClientUtil {

	private static final String TAG = Bs2ClientUtil.class.getSimpleName();

	private static final String BS2_DOMAIN = "store.example";

	private static final String BS2_CDN_DOMAIN = "cdn.store.example";

	public static class BS2HEADER {
		public static final String DATE = "Date";
		public static final String AUTHORIZATION = "Authorization";
		public static final String CONTENT_LENGTH = "Content-Length";
		public static final String CONTENT_TYPE = "Content-Type";
		public static final String HOST = "Host";
		public static final String ACCESSID = "AccessId";
		public static final String video_mp4 = "video/mp4";
		public static final String video_mp3 = "audio/mp3";
	}

	private static final String DOT = ".";
	private static final String SEPARATE = "\n";
	static final String BACK_SLASH = "/";
	private static final String QUESTION_MARK = "?";
	private static final String EQUAL = "=";
	private static final String COLON = ":";
	private static final String TOKEN = "token";
	/**
	 * 600 * 1000 = 600000 ms, ten minutes, set by request as the connection timeout.
	 */
	public static final int TIME_OUT=600*1000;
	
	
	public static final String HTTP = "http://";

	protected static String generateHttpUrl(String bucketName, String accessKey) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		stringBuilder.append(bucketName);
		stringBuilder.append(DOT);
		stringBuilder.append(BS2_DOMAIN);
		stringBuilder.append(BACK_SLASH);
		stringBuilder.append(accessKey);
		return stringBuilder.toString();
	}

	/**
	 * The host part is the string SmartdnsUtil.getRequestIp returns for the bucket's upload host
	 * name, not the name itself; unknown buckets pass bucketName.store.example to it.
	 */
	protected static String generateHttpUploadUrl(String bucketName, String accessKey) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");			
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			stringBuilder.append(SmartdnsUtil.getRequestIp(Bs2Constant.PIC.IMAGE_UP_HOST));
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			stringBuilder.append(SmartdnsUtil.getRequestIp(Bs2Constant.VIDEO.VIDEO_UP_HOST));
		} 
		else if(bucketName.equals(Bs2Constant.PIC_XIANLU.BUCKETNAME)) {
			stringBuilder.append(SmartdnsUtil.getRequestIp(Bs2Constant.PIC_XIANLU.IMAGE_UP_HOST));
		}
		else if (bucketName.equals(Bs2Constant.VIDEO_XIANLU.BUCKETNAME)) {
			stringBuilder.append(SmartdnsUtil.getRequestIp(Bs2Constant.VIDEO_XIANLU.VIDEO_UP_HOST));
		} 
		else {
			String httpsDownloadUrl = bucketName + DOT + BS2_DOMAIN;
			stringBuilder.append(SmartdnsUtil.getRequestIp(httpsDownloadUrl));
		}
		stringBuilder.append(BACK_SLASH);
		stringBuilder.append(accessKey);
		return stringBuilder.toString();
	}

	protected static String generateHttpDeleteUrl(String bucketName, String accessKey) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.PIC.IMAGE_HOST);
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.VIDEO.VIDEO_HOST);
		} 
		else {
			String httpsDownloadUrl = bucketName + DOT + BS2_DOMAIN;
			stringBuilder.append(httpsDownloadUrl);
		}
		stringBuilder.append(BACK_SLASH);
		stringBuilder.append(accessKey);
		return stringBuilder.toString();
	}

	/**
	 * 生成下载链接
	 */
	protected static String generateHttpDownloadUrl(String bucketName, String accessKey) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");			
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.PIC.IMAGE_DOWN_HOST);
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.VIDEO.VIDEO_DOWN_HOST);
		} 
		else if(bucketName.equals(Bs2Constant.PIC_XIANLU.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.PIC_XIANLU.IMAGE_DOWN_HOST);
		}
		else if (bucketName.equals(Bs2Constant.VIDEO_XIANLU.BUCKETNAME)) {
			stringBuilder.append(Bs2Constant.VIDEO_XIANLU.VIDEO_DOWN_HOST);
		} 
		else {
			String httpsDownloadUrl = bucketName + DOT + BS2_DOMAIN;
			stringBuilder.append(httpsDownloadUrl);
		}
		stringBuilder.append(BACK_SLASH);
		stringBuilder.append(accessKey);
		return stringBuilder.toString();
	}

	/**
	 * 生成CDN下载链接
	 */
	protected static String generateHttpDownloadCdnUrl(String bucketName, String accessKey) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		// There is no bucket mapping here: every bucket goes under BS2_CDN_DOMAIN.
		stringBuilder.append(bucketName);
		stringBuilder.append(DOT);
		stringBuilder.append(BS2_CDN_DOMAIN);
		stringBuilder.append(BACK_SLASH);
		stringBuilder.append(accessKey);
		return stringBuilder.toString();
	}

	/**
	 * Like generateHttpDeleteUrl, this maps only the two non-xianlu buckets, so any other bucket
	 * gets the Host bucketName.store.example.
	 */
	protected static String generateHost(String bucketName) {
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			return Bs2Constant.PIC.IMAGE_HOST;
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			return Bs2Constant.VIDEO.VIDEO_HOST;
		} 
		return bucketName + DOT + BS2_DOMAIN;
	}

	/**
	 * Makes the same host choice as generateHttpUploadUrl but returns the name without resolving
	 * it.
	 */
	protected static String generateUploadHost(String bucketName) {
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			return Bs2Constant.PIC.IMAGE_UP_HOST;
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			return Bs2Constant.VIDEO.VIDEO_UP_HOST;
		} 
		else if(bucketName.equals(Bs2Constant.PIC_XIANLU.BUCKETNAME)) {
			return Bs2Constant.PIC_XIANLU.IMAGE_UP_HOST;
		} 
		else if (bucketName.equals(Bs2Constant.VIDEO_XIANLU.BUCKETNAME)) {
			return Bs2Constant.VIDEO_XIANLU.VIDEO_UP_HOST;
		} 
		
		return bucketName + DOT + BS2_DOMAIN;
	}

	/**
	 * Makes the same host choice as generateHttpDownloadUrl, without the scheme or the key.
	 */
	protected static String generateDownloadHost(String bucketName) {
		if(bucketName.equals(Bs2Constant.PIC.BUCKETNAME)) {
			return Bs2Constant.PIC.IMAGE_DOWN_HOST;
		}
		else if (bucketName.equals(Bs2Constant.VIDEO.BUCKETNAME)) {
			return Bs2Constant.VIDEO.VIDEO_DOWN_HOST;
		} 
		else if(bucketName.equals(Bs2Constant.PIC_XIANLU.BUCKETNAME)) {
			return Bs2Constant.PIC_XIANLU.IMAGE_DOWN_HOST;
		} 
		else if (bucketName.equals(Bs2Constant.VIDEO_XIANLU.BUCKETNAME)) {
			return Bs2Constant.VIDEO_XIANLU.VIDEO_DOWN_HOST;
		} 
		
		return bucketName + DOT + BS2_DOMAIN;
	}

	/**
	 * Returns the whole response body only for status 200. Any other status, or any exception
	 * (which is logged), yields null, so callers must check for null. A new DefaultHttpClient is
	 * created on every call.
	 */
	public static byte[] request(HttpUriRequest uriRequest) {
		long startTime=System.currentTimeMillis();
		InputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		// Stays -1 in the timing log if execute throws before a status is read.
		int statusCode =-1;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpResponse httpResponse = httpClient.execute(uriRequest);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				inStream = httpResponse.getEntity().getContent();
				outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the body in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
					outStream.write(buffer, 0, len);
				}

				return outStream.toByteArray();
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// This finally block also runs on the early return with the body, so the stream is
			// closed and the timing is logged on every path.
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			long costTime=System.currentTimeMillis()-startTime;
			Log.i(TAG, String.format("bs2 httpResponse statusCode:[%s] cost %s millisecond.", statusCode,costTime));
		}
		return null;
	}

	/**
	 * Hashes the whole array and returns 40 lowercase hex characters (20 digest bytes, two digits
	 * each), or null if SHA-1 is unavailable.
	 */
	public static String sha1Encode(byte[] indata) {
		String resultString = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(indata);
			resultString = byte2hex(digest.digest());
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return resultString;
	}

	/**
	 * Splits each byte into high and low nibbles. For byte 0xAB, a = 171; h = 10 gives 10 + 87 =
	 * 97 'a' and l = 11 gives 98 'b', so "ab". The 0xff mask turns a negative byte such as -1 into
	 * 255, which gives "ff".
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int a = b[i] & 0xff;
			int h = a >>> 4;
			int l = a & 0x0000000f;
			// 48 = '0', 87 = 'a' - 10: lowercase hex digits
			int hh = h + (h < 10 ? 48 : 87);
			sb.append((char) hh);
			int ll = l + (l < 10 ? 48 : 87);
			sb.append((char) ll);
		}
		return sb.toString();
	}

}

/*
 * Synchronous form-POST client that returns the body as a string or writes it to a file, reporting
 * progress through a CommonCallback. It can also read the server's clock from the Date header.
 * post builds a gzip-accepting UTF-8 form request, sets a ten-minute connect timeout and the
 * shared cookie store, then invoke runs sendRequest and then paseResponse. The connection manager
 * is shut down only after the body is consumed. paseResponse takes the expected length, fills
 * refDate and the static timeDifference, unwraps gzip and copies the body in 4 KB chunks; errors
 * are logged and give null.
 */
package com.duowan.android.xianlu.biz.way.utils;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpSyncClient {

	private static final String tag = HttpSyncClient.class.getSimpleName();
	
	/**
	 * 10 * 60 * 1000 = 600,000 ms, applied only as the connection timeout.
	 */
	public static final int TIME_OUT = 10 * 60 * 1000;
	/**
	 * Static and shared by every call; written only when a caller passes refDate and the Date
	 * header parses, and keeps its last value otherwise.
	 */
	private static long timeDifference = 0L;
	
	private static String server = "http://127.0.0.1:8888/";
	
	public static long getTimeDifference() {
		return timeDifference;
	}

	/**
	 * This public overload passes a null filePath, so the body always comes back as a string.
	 */
	public static String post(String url, Map<String, String> param, Date refDate, CommonCallback exec) {
		return post(url, param, null, refDate, exec);
	}
	
	/*
	 * @return 
	 * 	如果是非文件(bytes)，返回的就是字符串
	 *  如果filePath非null,返回的就是filePath,也就是文件的路径名 
	 */
	private static String post(String url, Map<String, String> param, String filePath, Date refDate, CommonCallback exec) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpost = postForm(url, param);
		
		
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		
		httpClient.setCookieStore(RequestQueueSingleton.getCookieStore()); 
		String ret = invoke(httpClient, httpost, filePath, refDate, exec);
		httpClient.getConnectionManager().shutdown();
		
		return ret;
	}

	protected static String invoke(HttpClient httpClient,	HttpUriRequest httpPost, String filePath, Date refDate, CommonCallback exec) {

		HttpResponse response = sendRequest(httpClient, httpPost);
		if (response == null) {
			return null;
		}
		String ret = paseResponse(response, filePath, refDate, exec);

		return ret;
	
	}

	protected static HttpPost postForm(String url, Map<String, String> params) {

		HttpPost httpost = new BaseHttpPost(url);
		// Only a Content-Encoding of exactly "gzip" is unwrapped in paseResponse; a
		// deflate-encoded reply is copied as received.
		httpost.addHeader("Accept-Encoding", "gzip, deflate");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}

		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			Log.e(tag, e.getMessage(), e);
		}

		return httpost;

	}
	
	/*
	 * @param filePath
	 * 		文件的存储路径, null时作为非文件
	 * @param refDate 
	 * 		一个可赋值的Date参考参数
	 * @return 
	 * 	如果是非文件(bytes)，返回的就是字符串
	 *  如果filePath非null,返回的就是filePath,也就是文件的路径名 
	 */
	protected static String paseResponse(HttpResponse response, String filePath, Date refDate, CommonCallback exec) {

		HttpEntity entity = response.getEntity();
		String ret = null;
		
		InputStream instream = null;
		OutputStream os = null;
		
		try {
			instream = response.getEntity().getContent();

			// getContentLength is negative when the length is unknown, so the Data-Length header
			// is the fallback; its value must parse as a long, since NumberFormatException is not
			// caught here.
			long len = entity.getContentLength();
			
			Header dlh = response.getLastHeader("Data-Length");
			if (len <= 0 && dlh != null) 
				len = Long.parseLong(dlh.getValue());
			
			Header date = response.getLastHeader("Date");
			// The length check skips empty or short headers before parsing; a value that still
			// fails to parse is logged and leaves refDate unchanged.
			if (refDate != null && date != null && date.getValue() != null && date.getValue().length() > 10) {
				try {
					// server Date header is GMT; shifted by 8 hours
					refDate.setTime(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US).parse(date.getValue()).getTime() + 8 * 60 * 60 * 1000);
					// refDate already carries the 8-hour offset while currentTimeMillis does not,
					// so with both clocks in step this stores about 28,800,000 ms.
					timeDifference = Math.abs(System.currentTimeMillis() - refDate.getTime());
				} catch (ParseException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
			
		
			try {
				// Uses the first Content-Encoding header. If the GZIPInputStream constructor
				// throws, the error is logged and reading goes on from the unwrapped stream.
				Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");   
				if (contentEncodingHeader != null) {   
					Log.d(tag, String.format("contentEncodingHeader, ceHeader.getName()=%s, ceHeader.getValue()=%s", contentEncodingHeader.getName(), contentEncodingHeader.getValue()));
					if ("gzip".equals(contentEncodingHeader.getValue())) {   
						instream = new GZIPInputStream(instream);   
					}   
				} 
			} catch (IOException e) {   
				Log.e(tag, e.getMessage(), e);
			}
			
		
			if (filePath != null) {
				// Creates the file or truncates an existing one; if reading later fails, the
				// partial file is left and null is returned.
				os = new FileOutputStream(filePath);
			} else {
				os = new ByteArrayOutputStream();
			}
				
			
			byte[] tmp = new byte[4096];
			int l;
			long total = 0;
			// Example: len 8192 and two 4096-byte reads give exec(50) then exec(100); with no
			// known length exec receives the running byte count as a long instead. The multiply
			// happens in long arithmetic before the cast, so large totals do not overflow the int
			// product. The callback fires before each chunk is written.
			while ((l = instream.read(tmp)) != -1) {
				total += l;
				if (exec != null) {
					if (len > 0) {
						exec.exec((int)(100 * total / len));
					} else {
						exec.exec(total);
					}
				}
				os.write(tmp, 0, l);
			}

			
			if (filePath != null) {
				ret = filePath;
			} else {
				// ByteArrayOutputStream.toString decodes with the platform default charset, not
				// the response's declared one.
				ret = os.toString();
			}
			
			
		} catch (IllegalStateException e) {
			Log.e(tag, e.getMessage(), e);
			
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			
		} finally {
			// The output stream is flushed and closed on success and on error; only the output is
			// closed here, not instream.
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}
		
		
		return ret;
	}

	protected static HttpResponse sendRequest(HttpClient httpClient, HttpUriRequest httpPost) {
		HttpResponse response = null;

		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		}

		return response;
	}
	
	/**
	 * Manual driver: posts testDownload's fields to a local address and streams the reply into a
	 * randomly named file, printing each progress value.
	 */
	public static void main(String[] args) {
		Map<String, String> param = new HashMap<String, String>();
		String url = testDownload(param);
		
		CommonCallback exec = new  CommonCallback() {
			public void exec(Object obj) {
				System.err.println(obj + "");
			}
		};
		
		HttpSyncClient.post(url, param, "c:/qqq" + Math.random() * 1000 + ".txt", null, exec );
	}

	private static String testUpload(Map<String, String> param) {
		return "";
	}
	
	private static String testDownload(Map<String, String> param) {
		String url = "http://127.0.0.1:8888/way/readwayposes";
		
		param.put("wayId", "378");
		param.put("type", "WAY");
		
		return url;
	}
}

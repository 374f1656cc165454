/*
 * Fetches a session token by sending an HTTP GET to the ServicePath token URL, filled with the
 * access id, access key and bucket name, and returns the response body. Every failure, including a
 * non-200 status, surfaces as BS2ServiceException, and the elapsed time is logged however the call
 * ends.
 */
package com.duowan.android.xianlu.common.store.bs2;

import com.duowan.android.xianlu.common.store.exception.BS2ServiceException;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.log.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BS2XianluCredential {

	private static final String TAG = BS2XianluCredential.class.getSimpleName();

	public static String getSessionToken(String accessId,String accessKey,String bucketName) throws BS2ServiceException {

		String retString = null;
		long startTime=System.currentTimeMillis();

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// The template is filled positionally, so its placeholders must take accessId,
			// accessKey and bucketName in that order.
			String uri = String.format(ServicePath.getInstance().getBS2Token, accessId, accessKey, bucketName);
			HttpGet getMethod = new HttpGet(uri);
			HttpResponse response = httpclient.execute(getMethod);
			try{
				int statusCode = response.getStatusLine().getStatusCode();
	
				if(statusCode==HttpStatus.SC_OK){
					String result = EntityUtils.toString(response.getEntity());
					retString = result;
					Log.d(TAG, "getSessionToken success");
				}else {
					// The outer catch below catches this and wraps it again, so callers see "get
					// session token failed" with this exception as its cause.
					throw new BS2ServiceException("get session token failed , token server statuscode :" + statusCode);
				}
			}finally{
				// Consuming the entity releases the connection on both the success path and the
				// error path.
				if(response.getEntity() !=null)
					response.getEntity().consumeContent();
			}

		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			throw new BS2ServiceException("get session token failed", e);
		}finally{
			long costTime=System.currentTimeMillis()-startTime;
			Log.d(TAG, String.format("getSessionToken cost %s millisecond.", costTime));
		}

		return retString;
	}
}

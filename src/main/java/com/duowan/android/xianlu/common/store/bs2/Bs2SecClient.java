/*
 * Uploads, downloads and deletes objects in one BS2 bucket over plain HTTP, taking the bucket name
 * and access key from the current AppInfo on each call. Each public method builds a URL and host
 * through Bs2ClientUtil and fetches a fresh Authorization value from BS2XianluCredential. It then
 * sends the request with Bs2ClientUtil.request and turns any exception into a logged null or false
 * result. Video upload is split into three private steps that share one String map: the first
 * fills it from the server's JSON reply, the part step adds the part count, and the final step
 * reads it back.
 */
package com.duowan.android.xianlu.common.store.bs2;

import com.duowan.android.xianlu.common.store.exception.BS2ServiceException;
import com.duowan.android.xianlu.common.store.util.SmartdnsUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public class Bs2SecClient {

	private static final String TAG = Bs2SecClient.class.getSimpleName();
	private final Gson gson = new Gson();
	
	/**
	 * Read anew by every request method, so after setAppInfo, later requests go to the new bucket
	 * with the new access key.
	 */
	private AppInfo appInfo;

	public Bs2SecClient(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * Uses the value Bs2ClientUtil.sha1Encode derives from the bytes as the object key, and asks
	 * for a CDN URL.
	 */
	public String uploadImage(byte[] data) {
		return uploadImage(data, Bs2ClientUtil.sha1Encode(data), true);
	}

	/**
	 * Sends the whole byte array in a single PUT. The result URL is built only after request
	 * returns, so any exception from building, signing or sending leaves it null.
	 */
	public String uploadImage(byte[] data, String objectKey, boolean useCdn) {
		long startTime = System.currentTimeMillis();
		String uriStr = Bs2ClientUtil.generateHttpUploadUrl(appInfo.getBucketName(), objectKey);
		String resultUrl = null;

		try {
			String authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey, null);

			HttpPut put = new HttpPut(uriStr);
			ByteArrayEntity entity = new ByteArrayEntity(data);
			put.setEntity(entity);
			put.setHeader("Host", Bs2ClientUtil.generateUploadHost(appInfo.getBucketName()));
			put.setHeader("Date", Calendar.getInstance().getTime().toString());
			put.setHeader("Authorization", authstr);
			

			Bs2ClientUtil.request(put);

			// The flag only changes which URL form is returned; the upload itself is the same
			// either way.
			if (useCdn) {
				resultUrl = Bs2ClientUtil.generateHttpDownloadCdnUrl(appInfo.getBucketName(), objectKey);
			} else {
				resultUrl = Bs2ClientUtil.generateHttpDownloadUrl(appInfo.getBucketName(), objectKey);
			}

		} catch (BS2ServiceException e) {
			Log.e(TAG, "BS2ServiceException in uploadImage, error = {}", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception in uploadImage, error = {}", e);
		}
		Log.d(TAG,String.format("uploadImage done, cost %s millisecond, resultUrl=%s", System.currentTimeMillis() - startTime, resultUrl));
		return resultUrl;
	}

	/**
	 * This sends three requests in order: initiate, one PUT per part, then finish. A failed step
	 * makes this method return null.
	 */
	public String uploadVideo(byte[] data, String objectKey,String contentType) {
		long startTime = System.currentTimeMillis();
		String resultUrl = null;

		// A null map means the initiate step failed, and the later steps need its zone and
		// uploadid entries, so nothing more is sent.
		Map<String,String> map = uploadVideoPre(data,objectKey,contentType);
		if(map == null){
			return null;
		}
		// Besides signalling success with a non-null string, uploadVideoData stores partcount in
		// the map, which uploadVideoFinish parses, so the finish step cannot run on its own.
		if (uploadVideoData(data,objectKey,contentType,map) == null) {
			return null;
		}
		resultUrl = uploadVideoFinish(objectKey,contentType,map);

		Log.d(TAG,String.format("uploadVideo done, cost %s millisecond, resultUrl=%s", System.currentTimeMillis() - startTime, resultUrl));
		return resultUrl;
	}

	/**
	 * Starts a multipart upload by POSTing to the upload URL with the uploads query, then parses
	 * the UTF-8 reply as a flat JSON object of strings; data is not sent here. Any exception,
	 * including a reply that does not parse into that map type, gives null.
	 */
	private Map<String,String> uploadVideoPre(byte[] data, String objectKey,String contentType){
		Map<String,String> map = null;
		
		try {
			String uriStr = Bs2ClientUtil.generateHttpUploadUrl(appInfo.getBucketName(), objectKey)+"?uploads";
			
			Log.i(TAG, String.format("uploadVideoPre url=%s", uriStr));
			String authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey,null);


			HttpPost post = new HttpPost(uriStr);
			post.setHeader("Host", Bs2ClientUtil.generateUploadHost(appInfo.getBucketName()));
			post.setHeader("Date", Calendar.getInstance().getTime().toString());
			post.setHeader("Authorization", authstr);
			post.setHeader("Content-Type", contentType);
			
			String result = new String(Bs2ClientUtil.request(post),"UTF-8");
			
			map = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}		
		return map;
	}
	
	/**
	 * Sends each chunk as its own PUT straight to the IP that SmartdnsUtil resolves for the zone,
	 * while the Host header keeps the zone name. Part numbers start at 0 and follow list order,
	 * and a new session token is fetched for each part. The first exception stops the loop and
	 * gives null, and parts already sent are not retried.
	 */
	private String uploadVideoData(byte[] data, String objectKey,String contentType,Map<String,String> map){
		try {
			List<byte[]> contents = cutbyte(data,1024*1024);//分块，每一块1024*1024
			String ip = SmartdnsUtil.getRequestIp(map.get("zone")); // 通过zone得到相应的ip
			String uriStr = "http://"+ip+"/"+objectKey+"?uploadid="+map.get("uploadid")+"&partnumber=";
			Log.i(TAG, String.format("uploadVideoData url=%s", uriStr));
			
			// Recorded before any part is sent, from the list size, so it counts every chunk
			// cutbyte produced.
			map.put("partcount", contents.size()+"");
			for(int i=0;i<contents.size();i++){
				Log.i(TAG, "uploadVideoData:"+i);
				String authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey,null);

				HttpPut put = new HttpPut(uriStr+i);
				ByteArrayEntity entity = new ByteArrayEntity(contents.get(i));
				put.setEntity(entity);
				put.setHeader("Host", map.get("zone"));
				put.setHeader("Date", Calendar.getInstance().getTime().toString());
				put.setHeader("Authorization", authstr);
				put.setHeader("Content-Type", contentType);
				

				Bs2ClientUtil.request(put);
			}
			// Only the base part URL is returned; uploadVideo uses it purely as a non-null success
			// flag.
			return uriStr;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Completes the upload by POSTing a JSON body such as {"partcount":3} to the zone IP with the
	 * same uploadid, and returns the non-CDN download URL. A missing or non-numeric partcount
	 * makes parseInt throw, which is logged and gives null.
	 */
	private String uploadVideoFinish(String objectKey,String contentType,Map<String,String> map){
		try {
			String ip = SmartdnsUtil.getRequestIp(map.get("zone")); // 通过zone得到相应的ip
			String uriStr = "http://"+ip+"/"+objectKey+"?uploadid="+map.get("uploadid");
			Log.i(TAG, String.format("uploadVideoFinish url=%s", uriStr));
			
			String authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey,null);


			HttpPost post = new HttpPost(uriStr);
			
			Map<String,Object> body = new HashMap<String,Object>();
			body.put("partcount", Integer.parseInt(map.get("partcount")));
			
			post.setEntity(new StringEntity(gson.toJson(body), "UTF-8"));
			
			post.setHeader("Host", map.get("zone"));
			post.setHeader("Date", Calendar.getInstance().getTime().toString());
			post.setHeader("Authorization", authstr);
			post.setHeader("Content-Type", contentType);
			

			Bs2ClientUtil.request(post);
			return Bs2ClientUtil.generateHttpDownloadUrl(appInfo.getBucketName(), objectKey);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Splits data into consecutive arrays of chunk bytes, with a shorter last one. The loop runs
	 * length/chunk + 1 times, so 2.5 MiB with a 1 MiB chunk gives 1 MiB, 1 MiB and 0.5 MiB,
	 * exactly 2 MiB gives 1 MiB, 1 MiB and an empty array, and empty data gives one empty array. A
	 * chunk of zero would divide by zero.
	 */
	private List<byte[]> cutbyte(byte[] data,int chunk){
		List<byte[]> list= new ArrayList<byte[]>();  
		int loopcount = data.length;  
		for(int i=0;i<=loopcount/chunk ;i++){
			byte[] bbb = new byte[Math.min(loopcount - i * chunk, chunk)];
			System.arraycopy(data, i*chunk, bbb, 0, bbb.length);
			list.add(bbb);
		}
		
		return list;
	}

	/**
	 * Returns true only when request completes without throwing. This request uses generateHost
	 * rather than the upload or download host, and also sends the access key in an AccessId
	 * header.
	 */
	public boolean delete(String objectKey) {
		boolean flag = false;
		String uriStr = Bs2ClientUtil.generateHttpDeleteUrl(appInfo.getBucketName(), objectKey);

		String authstr = "";
		try {
			authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey, null);

			HttpDelete delete = new HttpDelete(uriStr);
			delete.setHeader("Host", Bs2ClientUtil.generateHost(appInfo.getBucketName()));
			delete.setHeader("Date", Calendar.getInstance().getTime().toString());
			delete.setHeader("Authorization", authstr);
			delete.setHeader("AccessId", appInfo.getAccessKey());

			Bs2ClientUtil.request(delete);
			flag = true;
		} catch (BS2ServiceException e) {
			Log.e(TAG, "BS2ServiceException in delete, error = {}", e);
		} catch (Exception e) {
			Log.e(TAG, "HttpClientException in delete, error = {}", e);
		}

		return flag;
	}
	
    /**
     * Passes a time one hour from now, in epoch milliseconds, as expires.
     */
    public byte[] download(String objectKey) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        return download(objectKey, calendar.getTime().getTime());
    }
    
    /**
     * Returns the raw response bytes from request, or null when signing or the request throws.
     */
    public byte[] download(String objectKey, long expires) {
        byte[] data = null;
        String uriStr = Bs2ClientUtil.generateHttpDownloadUrl(appInfo.getBucketName(), objectKey);

        try {
        	String authstr = BS2XianluCredential.getSessionToken(appInfo.getBucketName(), objectKey, null);

            HttpGet get = new HttpGet(uriStr);
            get.setHeader("Host", Bs2ClientUtil.generateDownloadHost(appInfo.getBucketName()));
            get.setHeader("Date", Calendar.getInstance().getTime().toString());
            get.setHeader("Authorization", authstr);
            get.setHeader("AccessId", appInfo.getAccessKey());

            data = Bs2ClientUtil.request(get);
        } catch (BS2ServiceException e) {
            Log.e(TAG, "BS2ServiceException in download, error = {}", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception in download, error = {}", e);
        }
        return data;
    }

    public void download(String objectKey, String savePath) {
    	Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
    	download(objectKey, savePath, calendar.getTime().getTime());
    }
    
    /**
     * Writes the downloaded bytes to savePath, truncating any existing file; a failed download
     * returns before the file is opened, so no file is created. Write errors are only logged, and
     * both streams are closed in finally whether or not writing succeeded.
     */
    public void download(String objectKey, String savePath, long expires) {
        FileOutputStream outStream = null;
        ByteArrayOutputStream baos = null;

        byte[] data = download(objectKey, expires);
        if (data == null) {
            return;
        }
        try {
            outStream = new FileOutputStream(new File(savePath));
            baos = new ByteArrayOutputStream();
            baos.write(data);
            baos.writeTo(outStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException in download, error = {}", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException in download, error = {}", e);
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

}

/*
 * Loads a province-to-city table once per process and serves province and city lists from it. All
 * data lives in static fields shared by the single instance. initData fetches the table from the
 * server when the network is up, and otherwise from the file cache. The server call is
 * asynchronous, so getters may return null or empty results until its response is parsed.
 * parseResult is the only place that fills pcaMap and provinceArr and sets isInited. A server
 * response is written to the cache only after it parsed successfully, so offline start-ups can
 * reuse it.
 */
package com.duowan.android.xianlu.common.location;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.duowan.android.xianlu.biz.way.model.CommonKV;
import com.duowan.android.xianlu.common.location.domain.ProvinceCityArea;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationHelper {

	private static final String tag = LocationHelper.class.getName();
	
	private static LocationHelper locationHelper;
	/**
	 * Held weakly so the helper does not keep an Activity alive; if the context is collected,
	 * later loads get null.
	 */
	private static WeakReference<Context> contextRf;
	private static boolean isInited = false;
	
	private static Set<String> excludeCityNameSet;
	private static Map<String, List<ProvinceCityArea>> pcaMap;
	private static String[] provinceArr;
	
	/**
	 * The constructor runs once through getInstance, so the context given to the first call is
	 * kept and later contexts are ignored.
	 */
	private LocationHelper(Context context) {
		if (contextRf == null || contextRf.get() == null) {
			contextRf = new WeakReference<Context>(context);
		} 
	}

	public static LocationHelper getInstance(Context context) {
		if (locationHelper == null) {
			locationHelper = new LocationHelper(context);
		} 
		return locationHelper;
	}
	
	/**
	 * Does nothing once a parse has succeeded. Until then, each call rebuilds the exclusion set
	 * and starts a fresh load, which may send another server request.
	 */
	public void initData() {
		if (!isInited) {
			// City names in this set are dropped by getCityArr and getCityArrKV.
			excludeCityNameSet = new HashSet<String>();
			excludeCityNameSet.add("市");
			excludeCityNameSet.add("市辖区");
			excludeCityNameSet.add("县");
			
			try {
				if (BaseTools.isNetworkAvailable(contextRf.get())) {
					loadDataFromServer();
				} else {
					loadDataFromLocal();
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
	}
	
	private void loadDataFromServer() {
		final RequestQueue mQueue = RequestQueueSingleton
				.getRequestQueue(contextRf.get());
		String userToken = UserUtil.getUserToken();
		// The service path is a format template that receives the user token.
		String url = String.format(ServicePath.getInstance().getProvinceCity,
				userToken);
		Log.w(tag, "initData url=" + ServicePath.getInstance().getProvinceCity);
		StringRequest stringRequest = new BaseStringRequest(
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						parseResult(response);
						// Checking isInited after parsing keeps a failed or malformed response
						// from overwriting a good cached copy.
						if (isInited) {
							FileCacheUtil.writeCacheFile(contextRf.get(), FileCacheType.PROVINCE_CITY_LIST,
									response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(tag, error.getMessage(), error);
					}
				});

		stringRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
		mQueue.add(stringRequest);
	}
	
	private void loadDataFromLocal() {
		String response = FileCacheUtil.readCacheFile(contextRf.get(), FileCacheType.PROVINCE_CITY_LIST);
		if (StringUtil.isEmpty(response)) {
			Log.w(tag, String.format("loadDataFromLocal no PROVINCE_CITY_LIST exists"));
			return;
		}
		parseResult(response);
	}
	
	/**
	 * A null result, a failure result or an empty map leaves the earlier data and isInited as they
	 * were. An exception partway through the loop is caught and logged, which can leave pcaMap
	 * partly filled while isInited stays false.
	 */
	private void parseResult(String response) {
		try {
			if (!StringUtil.isEmpty(response)) {
				Result result = BuildServerResult.buildResult(response);
				if (result == null) {
					Log.e(tag, "response has error format");
				} else if (result.isSuccess()) {
					Map<String, Object> resultMap = result.getResultMap();
					if (MapUtil.isNotEmpty(resultMap)) {
						pcaMap = new LinkedHashMap<String, List<ProvinceCityArea>>();
						// provinceArr is sized from the map and filled in key iteration order. For
						// example, keys [A, B] give provinceArr [A, B], matching pcaMap's
						// LinkedHashMap order.
						provinceArr = new String[resultMap.size()];
						
						int i = 0;
						// resultMap keeps the server's order of the provinces
						Set<String> keySet = resultMap.keySet();
						Log.d(tag, "keySet: " + JSON.toJSONString(keySet));
						for (String province : keySet) {
							provinceArr[i++] = province;
							// Each province's value is turned back into text with toString and
							// parsed as a JSON array of ProvinceCityArea.
							List<ProvinceCityArea> list = JSON.parseArray(resultMap.get(province).toString(), ProvinceCityArea.class);
							pcaMap.put(province, list);
						}
						isInited = true;
					}
				} else {
					Log.e(tag, "resultMap isEmpty. getMessage="
							+ result.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}
	
	public Map<String, List<ProvinceCityArea>> getPcaMap() {
		return pcaMap;
	}
	
	public String[] getProvinceArr() {
		// A missing or empty array triggers a load. With the network up, the load finishes later,
		// so this call can still return null.
		if (provinceArr == null || provinceArr.length == 0) {
			initData();
		}
		return provinceArr;
	}
	
	/**
	 * Returns an empty array, never null, when no data is loaded or the province is unknown. For
	 * example, cities [市辖区, X] give [X].
	 */
	public String[] getCityArr(String province) {
		List<String> cityList = new ArrayList<String>();
		if (pcaMap != null && pcaMap.size() > 0) {
			List<ProvinceCityArea> list = pcaMap.get(province);
			if(list == null || list.isEmpty()) {
				return cityList.toArray(new String[0]);
			}
			for (ProvinceCityArea pca : list) {
				if (excludeCityNameSet.contains(pca.getCityName())) {
					continue;
				}
				cityList.add(pca.getCityName());
			}
		}
		return cityList.toArray(new String[0]);
	}
	
	/*
	 * KV,出错时返回空但不为null的List
	 * */
	public List<CommonKV> getCityArrKV(String province) {
		List<CommonKV> cityList = new ArrayList<CommonKV>();
		if (pcaMap != null && pcaMap.size() > 0) {
			List<ProvinceCityArea> list = pcaMap.get(province);
			if(list == null || list.isEmpty()) {
				return cityList;
			}
			// Same filtering as getCityArr; each entry pairs the city code as key with the city
			// name as value.
			for (ProvinceCityArea pca : list) {
				if (excludeCityNameSet.contains(pca.getCityName())) {
					continue;
				}
				CommonKV kv = new CommonKV();
				kv.setKey(pca.getCityCode());
				kv.setVal(pca.getCityName());
				cityList.add(kv);
			}
		}
		return cityList;
	}

	public static boolean isInited() {
		return isInited;
	}
}

/*
 * Helpers for URI strings and for nested maps addressed by dotted key paths. pathQuery joins a
 * path and an optional query. changeQueryString rewrites the values of query parameters that are
 * already present and rebuilds the URI. The map helpers walk every segment but the last through
 * nested maps, then read or write the final key. replaceJsonLongKeyValue uses that lookup to swap
 * a key's old value for a new one in a JSON string.
 */
package com.duowan.android.xianlu.biz.way.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class HttpUtils {
	
	public static String pathQuery(String path, String query) {
		// A null or empty query gives the bare path, with no trailing "?".
		if (query != null && !query.isEmpty()) {
			return path + "?" + query;
		}
		return path; 
	}
	
	public static String pathQuery(URI uri) {
		return pathQuery(uri.getRawPath(), uri.getRawQuery());
	}
	
	public static URI changeQueryString(URI uri, Map<String, String> param) {
		// A URI with no query is treated as an empty query, so nothing is replaced.
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		
		System.out.println(query);
		
		StringBuffer query1 = new StringBuffer(query);
		for (String key : param.keySet()) {
			// Wrapping in "&" makes every pair, first and last included, both start with "&key="
			// and end at "&". Trace: "a=1&b=2" with {b:9} gives "&a=1&b=2&", p2=4, p3=8; appending
			// "a=1&b=" plus "9" yields "a=1&b=9". Keys not in the query are not added, and values
			// are inserted without encoding.
			String query2 = "&" + query1.toString() + "&";
			query1 = new StringBuffer();
			
			String value = param.get(key); 
			
			String regex = "&" + key + "=";
			int p1 = 1, p2 = query2.indexOf(regex);
			while (p2 >= 0) {
				int p3 = query2.indexOf("&",p2 + 1);
				query1.append(query2.substring(p1, p2 + regex.length()));
				query1.append(value); 
				p1 = p3;
				
				p2 = query2.indexOf(regex, p1);
			}
			// Copies what follows the last match, dropping the trailing "&" added above.
			query1.append(query2.substring(p1, query2.length()-1));
		}
		
		try {
			String port = uri.getPort()==-1?"":":" + uri.getPort();
			String ref = uri.getFragment()==null?"":"#" + uri.getFragment();
			// Rebuilt from decoded path and fragment, keeping scheme, host and port but not user
			// info; "?" is always added. On URISyntaxException the original uri is returned.
			String uriStr = uri.getScheme() + "://" + uri.getHost() + port + uri.getPath() + "?" + query1.toString() + ref;
			
			uri = new URI(uriStr);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return uri;
	}
	
	
	private static String getJsonKeyValue(String jsonStr, String key) {
		
		String value = null;
		
		return value;
	}
	private static String replaceJsonLongKeyValue(String jsonStr, Map<String, Object> param, String key, Object newValue) {
		String[] keyPaths = key.split("\\.");
		if (keyPaths.length > 0) {
			Object oldValue = getMapLongKeyValue(param, key);
			if (oldValue instanceof String) {
				oldValue = String.format("\"%s\"", oldValue);
				newValue = String.format("\"%s\"", newValue);
			}
			StringBuilder jsonKeyValue = new StringBuilder();
			jsonKeyValue.append("\"").append(keyPaths[keyPaths.length - 1]).append("\":");
			
			// replaceAll treats its first argument as a regex and its second as a replacement
			// string, so '.' or '$' keep that meaning. It replaces every matching "key":value pair
			// anywhere in the text, not only at the given path.
			jsonStr = jsonStr.replaceAll(jsonKeyValue.toString() + oldValue, jsonKeyValue.toString() + newValue);
		}
		return jsonStr;
	}
	
	public static String getMapLongKeyString(Map map, String key) {
		String[] keyPaths = key.split("\\.");
		if (keyPaths.length <= 0) return null;
		
		for (int i = 0; i < keyPaths.length - 1; i++) {
			// Each middle segment must name an existing Map: a missing one throws
			// NullPointerException on the next get, and a non-map value throws ClassCastException.
			map = (Map)map.get(keyPaths[i]);
		}
		
		Object obj = map.get(keyPaths[keyPaths.length - 1]);
		return obj == null?null:obj + "";
	}
	
	public static Object getMapLongKeyValue(Map map, String key) {
		String[] keyPaths = key.split("\\.");
		if (keyPaths.length <= 0) return null;
		
		for (int i = 0; i < keyPaths.length - 1; i++) {
			map = (Map)map.get(keyPaths[i]);
		}
		
		return map.get(keyPaths[keyPaths.length - 1]);
	}

	// key为一个有可能的key路径
	@SuppressWarnings("unchecked")
	private static void setMapLongKeyValue(Map<String, Object> map, String key, Object value) {
		String[] keyPaths = key.split("\\.");
		if (keyPaths.length <= 0) return;
		
		for (int i = 0; i < keyPaths.length - 1; i++) {
			map = (Map<String, Object>)map.get(keyPaths[i]);
		}
		
		// Middle maps are not created; only the final key is put into the innermost existing map.
		map.put(keyPaths[keyPaths.length - 1], value);
		
	}
}

/*
 * Keeps the logged-in user's session and profile, a persistent client identifier, a recent-search
 * history and arbitrary key/value data in the app's SharedPreferences. Login state is derived, not
 * stored: storeToken writes a token with an expiry 180 days ahead, and getUserToken returns it
 * only while that expiry lies in the future. isLogin and the profile getters all depend on that
 * check. updateUserInfo and clearUserInfo write and blank the profile fields without touching the
 * token. init() must be called first, since every method reads the static preferences field.
 */
package com.duowan.android.xianlu.util;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.login.LoginUserInfo;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserUtil {

	/** 配置文件内的用户id */
	private static final String CONFIG_USER_ID = "userId";
	/** 用户所在地区 */
	private static final String CONFIG_USER_AREA = "area";
	/** 用户性别 */
	private static final String CONFIG_USER_SEX = "sex";
	/** 用户昵称 */
	private static final String CONFIG_USER_NICK = "nick";
	/** 用户账户类型 */
	private static final String CONFIG_USER_TYPE = "type";
	/** 用户头像地址 */
	private static final String CONFIG_USER_HEAD_URL = "headUrl";
	/** 用户的登录token */
	private static final String CONFIG_USER_TOKEN = "user_token";
	/** 用户的登录token失效时间 */
	private static final String CONFIG_USER_TOKEN_TIME = "token_time";
	/** 客户端唯一标识：首次使用时随机生成的UUID */
	private static final String CONFIG_ITOKEN = "itoken";
	/** 用户最近搜索的关键字，以JSON数组字符串保存 */
	private static final String CONFIG_SEARCH_KEYWORD_HIST_STR = "searchKeywordHistStr";
	
	
	/** 用户本地库*/
	private static SharedPreferences mSharedPreferences;
	private static final String tag = UserUtil.class.getName();
	
	public static void init(){
		mSharedPreferences = AppApplication.getSharedPreferences();
	}	
	
	/**
	 * Sentinel uid returned when nobody is logged in; isUidValid rejects it along with "0".
	 */
	public static final String DEFAULT_UID = "-1";

	/**
	 * 判断用户是否登录：有token
	 * @return true 用户已登录,false 用户未登录
	 */
	public static boolean isLogin(){
		// True only when getUserToken yields a non-empty, unexpired token; the stored uid is not
		// consulted.
		return !StringUtil.isEmpty(getUserToken());
	}
	
	/**
	 * uid是否有效用户uid 是有效的数字 不是 -1 和 0
	 * @param uid 要判断的uid
	 * @return true  是 false  否
	 */
	public static boolean isUidValid(String uid) {
		// Only emptiness and the two sentinels are checked; the content is never parsed as a
		// number.
		if (StringUtil.isNotEmpty(uid)) {
			if (!(DEFAULT_UID.equals(uid) || "0".equals(uid))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取用户token
	 * 
	 * @return token 返回NULL代表 用户Token不存在或者过期
	 */
	public static String getUserToken(){
		String token = mSharedPreferences.getString(CONFIG_USER_TOKEN, null);
    	String token_time = mSharedPreferences.getString(CONFIG_USER_TOKEN_TIME, null);
    	// Both the token and its expiry string must be present. removeUserToken drops only the
    	// token, which is enough to make this return null.
    	if(!StringUtils.isNotEmpty(token) || !StringUtils.isNotEmpty(token_time)){
			return null;
		}
    	Date date = DateUtils.stringToDate(token_time, "yyyy-MM-dd HH:mm:ss");
    	// The expiry is the text written by storeToken; an expiry equal to or earlier than now
    	// counts as expired.
    	if(!date.after(new Date())){
    		return null;
    	}else{
    		return token;
    	}
	}
	
	/**
	 * 返回当前登录用户信息　如果用户未登录　返回null
	 * @return 登录用户的信息
	 */
	public static LoginUserInfo getLoginUserInfo() {
		LoginUserInfo userInfo = null;
		// Returns null rather than an empty object when logged out. Otherwise each field is read
		// straight from preferences, and fields never stored come back null, except uid, which
		// falls back to "-1".
		if (!isLogin()){
			return userInfo;
		} else {
			userInfo = new LoginUserInfo();
			userInfo.setUid(mSharedPreferences.getString(CONFIG_USER_ID, DEFAULT_UID));
			userInfo.setToken(mSharedPreferences.getString(CONFIG_USER_TOKEN, null));
			userInfo.setNick(mSharedPreferences.getString(CONFIG_USER_NICK, null));
			userInfo.setLogo(mSharedPreferences.getString(CONFIG_USER_HEAD_URL, null));
			userInfo.setSex(mSharedPreferences.getString(CONFIG_USER_SEX, null));
			userInfo.setArea(mSharedPreferences.getString(CONFIG_USER_AREA, null));
			return userInfo;
		}
	}
	
	/**
	 * 获取登录用户的uid
	 * @return 如果没有登录返回 -1
	 */
	public static String getLoginUid() {
		if (!isLogin()) {
			return DEFAULT_UID;
		} else {
			// A logged-in user with no stored uid still yields "-1".
			return mSharedPreferences.getString(CONFIG_USER_ID, DEFAULT_UID);
		}
	}
	
	/**
	 * 获取登录用户的昵称
	 * @return 登录用户的昵称 如果未登录 返回""
	 */
	public static String getUserNick (){
		if (!isLogin()) {
			return "";
		} else {
			// Can return null for a logged-in user with no stored nick, unlike the "" returned
			// when logged out.
			return mSharedPreferences.getString(CONFIG_USER_NICK, null);
		}
	}
	
	/**
	 * 获得登录用户的头像地址
	 * @return 用户头像地址  如果未登录返回""
	 */
	public static String getUserLogo() {
		if (!isLogin()) {
			return "";
		} else {
			// Same rule as getUserNick: null is possible for a logged-in user without a stored
			// head URL.
			return mSharedPreferences.getString(CONFIG_USER_HEAD_URL, null);
		}	
	}
	
	
	/**
	 * 根据UID获取用户头像URL
	 */
	public static String getUserHeadControllerUrl(String uid, String mode) {
		// uid and mode fill the template's format placeholders in that order.
		return  String.format(ServicePath.getInstance().getUserHead, uid, mode);
	}

	/**
	 * 获取用户唯一性ID: client端保存到SP的UUID
	 */
	public static String getIToken(){
    	String itoken = mSharedPreferences.getString(CONFIG_ITOKEN, null);
    	// Generated on first use from two random UUIDs joined by "-itoken-" and persisted, so
    	// later calls return the same value until the preferences are wiped.
    	if(StringUtils.isEmpty(itoken)){
    		itoken = UUID.randomUUID().toString() + "-itoken-" + UUID.randomUUID().toString();
    		SharedPreferences.Editor editor = mSharedPreferences.edit();
    		editor.putString(CONFIG_ITOKEN, itoken);
    		editor.commit();
    	}
    	return itoken;
	}

	/**
	 * 删除用户的登录token
	 */
	public static void removeUserToken(){
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Only the token is removed, while its expiry and the profile stay; isLogin still
			// turns false. Exceptions are swallowed.
			editor.remove(CONFIG_USER_TOKEN);
			editor.commit();
		} catch (Exception e) {}
	}
	

	/**
	 * 缓存用户的登录token信息
	 */
	public static boolean storeToken(String token){
		boolean flag = false;
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(CONFIG_USER_TOKEN, token);
			//当前日期后延180天
			Date date = DateUtils.addDay(new Date(), 180);
			// Stored as text in the same pattern getUserToken parses, so the two patterns must
			// stay identical.
			editor.putString(CONFIG_USER_TOKEN_TIME, DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
			editor.commit();
			flag = true;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return flag;
	}
	
	
	
	/**
	 * 更新本地用户的用户信息
	 * @param result
	 */
	public static boolean updateUserInfo(Object result){
		boolean flag = false;
		try {
			// result is turned into text with toString() and parsed as a JSON object; malformed
			// input throws, is caught below, and returns false with nothing committed.
			HashMap userinfoResult = JSON.parseObject(result.toString(), HashMap.class);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// "uid" is mandatory: a missing key makes toString() throw before commit, so nothing
			// is saved and false is returned. The other fields get an empty-string fallback, and
			// the server's "accType" is saved under "type".
			editor.putString(CONFIG_USER_ID, userinfoResult.get("uid").toString());
			editor.putString(CONFIG_USER_AREA, MapUtil.getString(userinfoResult, "area", ""));
			editor.putString(CONFIG_USER_SEX, MapUtil.getString(userinfoResult, "sex", ""));
			editor.putString(CONFIG_USER_NICK, MapUtil.getString(userinfoResult, "nick", ""));
			editor.putString(CONFIG_USER_TYPE, MapUtil.getString(userinfoResult, "accType", ""));
			editor.putString(CONFIG_USER_HEAD_URL, MapUtil.getString(userinfoResult, "logo", ""));
			editor.commit();
			flag = true;
		} catch (Exception e) {}
		return flag;
	}
	
	
	
	/**
	 * 首页：用户退出登录之类的操作时 需清空用户信息表
	 */
	public static boolean clearUserInfo() {
    	boolean flag = false;
    	try {
    		SharedPreferences.Editor editor = mSharedPreferences.edit();
    		// Writing null through putString removes the key, so later reads get their defaults.
    		// The token is untouched, so isLogin is unaffected.
    		editor.putString(CONFIG_USER_ID, null);
    		editor.putString(CONFIG_USER_AREA, null);
    		editor.putString(CONFIG_USER_SEX, null);
    		editor.putString(CONFIG_USER_NICK, null);
    		editor.putString(CONFIG_USER_TYPE, null);
    		editor.putString(CONFIG_USER_HEAD_URL, null);
    		editor.commit();
    		flag = true;
		} catch (Exception e) {}
    	return flag;
    }
	
	
	
	/**
	 * 获取最近关键字 历史 JSON数组字符串
	 */
	public static String getSearchHisKeyword(){
		return mSharedPreferences.getString(CONFIG_SEARCH_KEYWORD_HIST_STR, null);
	}
	
	
	/**
	 * 记录最近搜索关键字 历史
	 * @param name
	 */
	public static boolean setSearchHisKeyword(String name){
		// Empty names are ignored yet report true; false means parsing or writing threw.
		boolean flag = true;
		if (!StringUtil.isEmpty(name)) {
			try {
				String histStr = mSharedPreferences.getString(CONFIG_SEARCH_KEYWORD_HIST_STR, null);
				JSONArray histStrs;
				if (!StringUtil.isEmpty(histStr)) {
					histStrs = JSONArray.parseArray(histStr);
					// Removes only the first earlier copy of the same keyword, so a repeated
					// search moves to the front instead of appearing twice.
					for (int i = 0; i < histStrs.size(); i++) {
						if (name.equals(String.valueOf(histStrs.get(i)))) {
							histStrs.remove(i);
							break;
						}
					}
					// Caps the list: with 20 or more entries, indices 19 and up are removed,
					// leaving 19 so that adding the new name makes 20. Example: 25 stored with no
					// duplicate, 6 removed, then the name is added for 20.
					if (histStrs.size() >= 20) {
						for (int i = histStrs.size()-1; i > 18; i--) {
							histStrs.remove(i);
						}
					}
					for (int i = histStrs.size(); i > 0; i--) {
						histStrs.add(i, histStrs.get(i-1));
						histStrs.remove(i-1);
					}
					// In both branches the newest keyword sits at index 0.
					histStrs.add(0, name);
				} else {
					histStrs = new JSONArray();
		    		histStrs.add(0, name);
				}
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(CONFIG_SEARCH_KEYWORD_HIST_STR, histStrs.toJSONString());
				editor.commit();
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}

	
	/**
	 * 清理搜索关键字缓存
	 */
	public static boolean clearSearchHisKeyword(){
		boolean flag = false;
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// null removes the key, so getSearchHisKeyword returns null afterwards.
			editor.putString(CONFIG_SEARCH_KEYWORD_HIST_STR, null);
			editor.commit();
			flag = true;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return flag;
	}
	
	//-------------------------- 缓存其他简单数据 ----------------
	
	public static boolean storeData(String key, String value){
		boolean flag = false;
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
			flag = true;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return flag;
	}
	
	/**
	 * Unlike the string overload, failures are swallowed without logging.
	 */
	public static boolean storeData(String key, boolean value){
		boolean flag = false;
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
			flag = true;
		} catch (Exception e) {}
		return flag;
	}
	
	public static String fetchData(String key){
		return mSharedPreferences.getString(key, null);
	}
	
	/**
	 * defaultValue is returned when the key is absent; a key holding a non-boolean value makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static boolean fetchData(String key, boolean defaultValue){
		return mSharedPreferences.getBoolean(key, defaultValue);
	}
}

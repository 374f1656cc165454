/*
 * Turns one stored host setting into a base URL and a set of request URL patterns, one final field
 * per server call. getServerHost reads the setting and getBaseUrl picks the scheme. getInstance
 * caches a ServicePath built from that base and replaces it whenever the base changes, so a host
 * changed at run time reaches callers on their next getInstance call. An object a caller already
 * holds keeps its old URLs.
 */
package com.duowan.android.xianlu.util;

/**
 * The server's addresses. Each field is a String.format pattern whose %s take the caller's
 * arguments in order; POST paths take their values in the form body. The server is read from one
 * setting (SERVER_HOST_KEY, "host:port") that defaults to this machine.
 */
public class ServicePath {
	public static final String SERVER_HOST_KEY = "SERVER_HOST";
	public static final String DEFAULT_SERVER_HOST = "127.0.0.1:8089";

	/**
	 * Holds the last built set of paths; it is replaced only in getInstance, when the base URL it
	 * was built from no longer matches.
	 */
	private static ServicePath instance;

	public static String getServerHost() {
		String host = null;
		try {
			host = SharedPreferencesUtil.getString(SERVER_HOST_KEY);
		} catch (NullPointerException e) {
			// SharedPreferencesUtil.init() has not run yet
		}
		return host == null || host.length() == 0 ? DEFAULT_SERVER_HOST : host;
	}

	/**
	 * A server on this machine is reached over plain HTTP, any other over HTTPS, since sign-in,
	 * tokens and store keys go to it.
	 */
	public static String getBaseUrl() {
		String host = getServerHost();
		return (host.matches("(localhost|127\\.[0-9.]+)(:\\d+)?") ? "http://" : "https://") + host;
	}

	/**
	 * Synchronized so that two threads seeing a changed base do not each build and store a
	 * different instance.
	 */
	public static synchronized ServicePath getInstance() {
		String base = getBaseUrl();
		if (instance == null || !base.equals(instance.baseUrl)) {
			instance = new ServicePath(base);
		}
		return instance;
	}

	/**
	 * Kept only so getInstance can tell whether this instance still matches the current setting.
	 */
	private final String baseUrl;

	public final String login;
	public final String getLoginUserInfo;
	public final String getOnlineParam;
	public final String getProvinceCity;
	public final String getPopListAD;
	public final String getPopWayList;
	public final String searchHotKeyword;
	public final String gosearch;
	public final String getBS2Token;
	public final String getUserHead;
	public final String getUserInfo;
	public final String addAttention;
	public final String cancelAttention;
	public final String getMyWayList;
	public final String getMyWayNewestList;
	public final String getUserWayList;
	public final String getUserWayNewestList;
	public final String getMessageList;
	public final String getMessageNewestList;
	public final String deleteMessage;
	public final String addMessage;
	public final String userAgreement;
	public final String modifyUserInfo;
	public final String saveReport;
	public final String logout;
	public final String addUserWayRel;
	public final String deleteUserWayRel;
	public final String getInvalidWayIdList;
	public final String deleteWay;
	public final String syncUserWayRelList;
	public final String syncUserWayRelUnLoginList;
	public final String getUserWayRelList;

	private ServicePath(String base) {
		baseUrl = base;
		login = base + "/user/login";
		// String.format fills the slots in order and does not URL-encode, so each argument goes
		// into the query as given.
		getLoginUserInfo = base + "/user/getLoginUserInfo?token=%s";
		getOnlineParam = base + "/param/getOnlineParam?deviceId=%s&token=%s";
		getProvinceCity = base + "/param/getProvinceCity?token=%s";
		getPopListAD = base + "/pop/getPopListAD";
		getPopWayList = base + "/pop/getPopWayList?start=%s&len=%s";
		searchHotKeyword = base + "/search/hotKeyword";
		gosearch = base + "/search/gosearch";
		getBS2Token = base + "/bs2/getToken?accessId=%s&accessKey=%s&bucketName=%s";
		getUserHead = base + "/user/getUserHead?uid=%s&mode=%s";
		getUserInfo = base + "/user/getUserInfo?loginUid=%s&uid=%s&token=%s";
		addAttention = base + "/user/addAttention?loginUid=%s&uid=%s&token=%s";
		cancelAttention = base + "/user/cancelAttention?loginUid=%s&uid=%s&token=%s";
		getMyWayList = base + "/way/getMyWayList?loginUid=%s&token=%s&uid=%s&wayType=%s&page=%s&size=%s";
		getMyWayNewestList = base + "/way/getMyWayNewestList?loginUid=%s&token=%s&uid=%s&wayType=%s&wayIds=%s&size=%s";
		getUserWayList = base + "/way/getUserWayList?loginUid=%s&token=%s&uid=%s&wayQueryType=%s&page=%s&size=%s";
		getUserWayNewestList = base + "/way/getUserWayNewestList?loginUid=%s&token=%s&uid=%s&wayQueryType=%s&wayIds=%s&size=%s";
		getMessageList = base + "/msg/getMessageList?loginUid=%s&token=%s&msgType=%s&page=%s&size=%s";
		getMessageNewestList = base + "/msg/getMessageNewestList?loginUid=%s&token=%s&msgType=%s&msgIds=%s&size=%s";
		deleteMessage = base + "/msg/deleteMessage?loginUid=%s&msgId=%s&token=%s";
		addMessage = base + "/msg/addMessage?deviceId=%s&uid=%s&msgType=%s&msgContent=%s&toUid=%s";
		// The t slot is the only variable part; LoginActivityTest strips "%s" from this pattern to
		// get the address prefix.
		userAgreement = base + "/page/userAgreement.html?t=%s";
		modifyUserInfo = base + "/user/modifyUserInfo";
		saveReport = base + "/report/saveReport";
		logout = base + "/user/logout";
		addUserWayRel = base + "/rel/addUserWayRel";
		deleteUserWayRel = base + "/rel/deleteUserWayRel";
		getInvalidWayIdList = base + "/rel/getInvalidWayIdList";
		deleteWay = base + "/way/deleteWay";
		syncUserWayRelList = base + "/rel/syncUserWayRelList";
		syncUserWayRelUnLoginList = base + "/rel/syncUserWayRelUnLoginList";
		getUserWayRelList = base + "/rel/getUserWayRelList";
	}
}

/*
 * Performs one lookup of a host against one HTTP DNS server and records the outcome. runRequest
 * sends the GET, and parseResponse reads the JSON reply and stores the addresses in the context
 * cache. On a timeout or failed reply, lookupIfUnassigned may fall back to the system resolver
 * through lookupHost, but only if the scheduler shows that this request id's fallback has not been
 * claimed. Whenever addresses are obtained, threads waiting on the shared lock object are woken
 * with notifyAll. At the end, the details gathered in stats are added to the id's statistics
 * record.
 */
package com.vallania;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDnsRequest {

	private String httpDns;
	private String host;
	private SmartDns context;

	private int rid;
	/**
	 * Details of this single attempt; runRequest adds a copy of it to the id's record.
	 */
	JSONObject stats;

	private DnsRequestScheduler scheduler;

	SmartDnsRequest(SmartDns in_context, String in_host,
			String in_httpDnsServer, int in_rid, DnsRequestScheduler in_sched) {

		host = in_host;
		httpDns = in_httpDnsServer;
		context = in_context;

		stats = new JSONObject();

		setRid(in_rid);
		scheduler = in_sched;
	}

	/**
	 * Returns true when the reply yielded usable addresses. Status 1 caches the IPs from "message"
	 * with the DNS ISP, status 2 passes the message array to CDN resolution, status 0 records the
	 * server's error text, and any other status records its number. Malformed JSON records
	 * res_json_exception; httpRes and msg are written to stats in every case.
	 */
	private boolean parseResponse(String in_jsonstr) {
		boolean successed = false;
		// httpMsg stays "10000" when no branch sets it, as on a failed CDN resolution.
		String httpRes = null, httpMsg = new String("10000");

		try {
			JSONObject json = new JSONObject(in_jsonstr);
			int status = json.getInt("status");
			// 1：成功，message中为IP列表
			// 0：失败，message中为失败原因
			// 2：该域名采用CDN调度，message中为CDN调度的结果
			if (status == 1) {
				JSONArray localhost = json.getJSONArray("message");

				ArrayList<String> freshIplist = new ArrayList<String>();

				for (int i = 0; i < localhost.length(); i++) {
					freshIplist.add(localhost.getString(i));

				}

				// 获取ISP
				String dns_isp = new String("ISP_UNKNWON");

				// The ISP block is optional, and the opt methods return defaults instead of
				// throwing when fields are missing.
				JSONObject results = json.optJSONObject("results");
				if (results != null) {
					JSONObject result = results.optJSONObject("result");
					if (result != null) {
						// 获取user_isp
						String user_isp = result.optString("user_isp", null);
						if (user_isp != null) {

							Log.i(DnsReporter.TAG, "user_isp=" + user_isp);
							// The context's ISP changes only when user_isp contains one of the
							// four known names; any other value leaves it as it was.
							if (user_isp.contains("DianXin")) {

								context.setIsp("ISP_DianXin");
								Log.i(DnsReporter.TAG, "user_isp=CTL");

							} else if (user_isp.contains("JiaoYuWang")) {
								context.setIsp("ISP_JiaoYuWang");
								Log.i(DnsReporter.TAG, "user_isp=ISP_EDU");

							} else if (user_isp.contains("LianTong")) {
								context.setIsp("ISP_LianTong");
								Log.i(DnsReporter.TAG, "user_isp=ISP_CNC");

							} else if (user_isp.contains("YiDong")) {
								context.setIsp("ISP_YiDong");
								Log.i(DnsReporter.TAG, "user_isp=ISP_CMC");

							}

						}
						// 获取user_ip
						String user_ip = result.optString("user_ip", null);
						if (user_ip != null) {
							context.getCache().setLocalIp(user_ip);
						}
						// 获取dns_isp
						dns_isp = result.optString("dns_isp", null);
						// Replaced by an ISP_ label when it contains a known name; an unmatched
						// value passes to putIps unchanged.
						if (dns_isp == null) {
							dns_isp = new String("ISP_UNKNWON");
						} else {

							Log.i(DnsReporter.TAG, "dns_isp=" + dns_isp);
							if (dns_isp.contains("DianXin")) {
								Log.i(DnsReporter.TAG, "dns_isp=CTL");
								dns_isp = new String("ISP_DianXin");
							} else if (dns_isp.contains("JiaoYuWang")) {
								Log.i(DnsReporter.TAG, "user_isp=ISP_EDU");

								dns_isp = new String("ISP_JiaoYuWang");
							} else if (dns_isp.contains("LianTong")) {
								Log.i(DnsReporter.TAG, "user_isp=ISP_CNC");
								dns_isp = new String("ISP_LianTong");
							} else if (dns_isp.contains("YiDong")) {
								Log.i(DnsReporter.TAG, "user_isp=ISP_CMC");
								dns_isp = new String("ISP_YiDong");
							}
						}
					}

				}

				int res_ip_num = 0;
				// putIps returns how many addresses it accepted; only a positive count means
				// success and records this server as the id's first server.
				if ((res_ip_num = context.getCache().putIps(host, freshIplist, true,
						dns_isp)) > 0) {
					httpRes = "res_success";
					httpMsg = Integer.valueOf(res_ip_num).toString();
					context.getStats().setServerByRid(rid, httpDns);
					successed = true;
				} else {
					Log.i(DnsReporter.TAG,
							"handleHttpJson shit message, status field is 1, but no valid ip in messages filed");
					httpRes = "res_fail";
					httpMsg = new String("no valid ip");
				}

			} else if (status == 0) {
				String errmsg = json.getString("message");
				Log.i(DnsReporter.TAG, "handleHttpJson fail, err msg =" + errmsg
						+ "rid=" + getRid());

				httpRes = "res_fail";
				httpMsg = errmsg;
			} else if (status == 2) {
				// The server is recorded before the CDN result is known, so it is set even when
				// resolution fails.
				context.getStats().setServerByRid(rid, httpDns);
				String msg = json.getJSONArray("message").toString();
				// 此处要进行CDN解析

				SmartdnsCdn.CdnResult result = SmartdnsCdn.resolveCdn(rid, msg,
						host);

				stats.put("cdn", result.body);

				if (result.success) {
					httpRes = "res_success";
					httpMsg = Integer.valueOf(result.ipCount).toString();
					successed = true;
				} else {
					Log.i(DnsReporter.TAG,
							"cann't resolve host via CDN, errmsg="
									+ result.body);
					httpRes = "res_fail";
					successed = false;
				}

			} else {
				httpRes = "res_fail";
				httpMsg = Integer.valueOf(status).toString();
			}

		} catch (JSONException e) {
			httpMsg = new String("res_json_exception");
			e.printStackTrace();
			httpRes = "res_fail";
		}

		try {
			stats.put("httpRes", httpRes);
			stats.put("msg", httpMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return successed;
	}

	/**
	 * System-resolver fallback: caches every address returned by InetAddress.getAllByName under
	 * the label ISP_UNKOWN and records kGetHostbyName as the id's server. Returns false on
	 * UnknownHostException, while a JSONException from stats propagates to the caller.
	 */
	private boolean lookupHost() throws JSONException {

		long getApiBeginMs = System.currentTimeMillis();

		InetAddress[] iplist = null;
		try {

			iplist = InetAddress.getAllByName(host);

			if (iplist.length > 0) {

				ArrayList<String> freshIplist = new ArrayList<String>();

				for (InetAddress ipaddr : iplist) {
					freshIplist.add(ipaddr.getHostAddress());
				}

				context.getCache().putIps(host, freshIplist, false, "ISP_UNKOWN");

				Log.i(DnsReporter.TAG,
						"finish gethostbyname: name=" + host + " addr="
								+ iplist.toString());

				stats.put("getApiRes", Integer.valueOf(freshIplist.size())
						.toString());
				stats.put("getApiCost", System.currentTimeMillis()
						- getApiBeginMs);

				context.getStats().setServerByRid(rid, "kGetHostbyName");

				return true;

			}

		} catch (UnknownHostException e) {

			Log.i(DnsReporter.TAG, "InetAddress.getByName exception, name="
					+ host);

			e.printStackTrace();
			stats.put("getApiRes", "UnknownHostException");
			stats.put("getApiCost", System.currentTimeMillis() - getApiBeginMs);
		}

		return false;
	}

	/**
	 * After a null response, only a first request may try the fallback; a reply that fails to
	 * parse may try it from any request. In both cases isAssigned lets only one request per id
	 * actually run it.
	 */
	public void runRequest(Integer in_myLock, boolean inIsFirstReq) {

		long httpBeginMs = System.currentTimeMillis();
		boolean notify = false;

		Log.i(DnsReporter.TAG, "SmartDnsRequest.run begin, time="
				+ System.currentTimeMillis() + " tid="
				+ Thread.currentThread().getId() + " rid =" + getRid()
				+ " httpDns=" + httpDns);

		String myHttpUrlParams = "?dns=" + host;
		String myresponse = DnsReporter.httpGet(httpDns, myHttpUrlParams,
				null);

		long httpCost = -1;

		try {

			stats.put("httpDns", httpDns);

			// A null from httpGet is treated as a timeout.
			if (myresponse == null) {

				stats.put("httpRes", "unres_timeout");
				stats.put("msg", "0");

				if (inIsFirstReq) {

					notify = lookupIfUnassigned();
				}

			} else {

				Log.i(DnsReporter.TAG, "res: " + myresponse + " host=" + host
						+ " httpdns=" + httpDns + " rid=" + getRid());

				httpCost = System.currentTimeMillis() - httpBeginMs;

				stats.put("httpCost", httpCost);

				boolean successed = false;

				successed = parseResponse(myresponse);
				if (!successed) {
					notify = lookupIfUnassigned();
				} else {
					notify = true;
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// notifyAll must run inside synchronized on the same object, or it throws
		// IllegalMonitorStateException.
		if (notify) {
			synchronized (in_myLock) {
				Log.i(DnsReporter.TAG, "SmartDnsRequest.run notify , time="
						+ System.currentTimeMillis());
				in_myLock.notifyAll();
			}
		}

		//report result
		context.getStats().addRequestDetail(getRid(), stats);

		// Round-trip time is recorded only when a response arrived, and only the first value per
		// id is kept.
		if (httpCost != -1)
			context.getStats().setRttByRid(rid, (int) httpCost);

		SmartdnsCdn.clearExpired();

	}

	/**
	 * True only when this caller claimed the fallback and the system lookup returned addresses.
	 */
	private boolean lookupIfUnassigned() throws JSONException {
		if (!scheduler.isAssigned(rid)) {

			return lookupHost();
		}
		Log.i(DnsReporter.TAG, "gethostbyname for rid " + rid
				+ "is assigned, so return now");
		return false;
	}

	/**
	 * Used by the scheduler's timeout task: runs the system lookup unconditionally and wakes
	 * waiters only if it returned addresses.
	 */
	public void notifyAssigned(Object in_myLock, int in_rid) {
		Log.i(DnsReporter.TAG, "assigned gethostbyname for rid " + in_rid);
		try {
			if (lookupHost()) {
				synchronized (in_myLock) {
					Log.i(DnsReporter.TAG,
							"SmartDnsRequest.run notify , time="
									+ System.currentTimeMillis());
					in_myLock.notifyAll();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

}

/*
 * Keeps one JSON statistics record per request id and uploads it later. beginStat opens a record,
 * and endStat and addRequestDetail add to it while holding this object's lock. Every 5 s the timer
 * started by startFlush runs flush, which removes records older than 15 s. Before sending each one
 * through DnsReporter.sendStats, flush adds the first server and round-trip time stored for that
 * id. The two concurrent maps keep only the first value written for each id.
 */
package com.vallania;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.duowan.android.xianlu.util.ServicePath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class DnsStats {
	
	public final String checkUrl = "/dns.jpg";

	SmartDns context;
	/**
	 * Request id to its open record; every access happens under synchronized(this).
	 */
	SparseArray<JSONObject> pendingStats;

	Timer flushTimer;
	TimerTask flushTask;
	ConcurrentMap<Integer, String> serverByRid = null;
	ConcurrentMap<Integer, Integer> rttByRid = null;

	DnsStats(SmartDns in_context) {
		context = in_context;

		pendingStats = new SparseArray<JSONObject>();

		flushTimer = new Timer();
		flushTask = new TimerTask() {

			@Override
			public void run() {
				flush();

			}
		};

		serverByRid = new ConcurrentHashMap<Integer, String>();
		rttByRid = new ConcurrentHashMap<Integer, Integer>();
	}

	/**
	 * The first writer wins for an id, and later calls leave the stored server unchanged; entries
	 * are never removed.
	 */
	public void setServerByRid(int in_rid, String in_server) {
		if (!serverByRid.containsKey(in_rid))
			serverByRid.put(in_rid, in_server);

	}

	/**
	 * Falls back to the literal "unkonwn" when no server was recorded for the id.
	 */
	public String getServerByRid(int in_rid) {

		if (!serverByRid.containsKey(in_rid))
			return "unkonwn";

		return serverByRid.get(in_rid);

	}

	public void setRttByRid(int in_rid, int in_rtt) {
		if (!rttByRid.containsKey(in_rid))
			rttByRid.put(in_rid, in_rtt);

	}

	public int getRttByRid(int in_rid) {

		if (!rttByRid.containsKey(in_rid))
			return 0;

		return rttByRid.get(in_rid);

	}

	/**
	 * Builds the record outside the lock, then adds it. If building fails, nothing is stored, and
	 * later endStat and addRequestDetail calls for this id do nothing.
	 */
	public void beginStat(int in_rid, int in_timeout, String in_host,
			int in_nettype) {

		JSONObject stat = new JSONObject();
		try {
			stat.put("rid", in_rid);
			stat.put("rtmout", in_timeout);
			stat.put("host", in_host);
			stat.put("platform", "android");
			stat.put("uuid", DnsReporter.uuid.get());
			stat.put("version", "1.3.4");
			stat.put("beginMs", System.currentTimeMillis());
			stat.put("nettype", in_nettype);

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		synchronized (this) {

			// SparseArray.append is fastest when ids arrive in increasing order and falls back to
			// an ordinary put otherwise.
			pendingStats.append(in_rid, stat);
		}
	}

	public void startFlush() {
		flushTimer.schedule(flushTask, 100, 5000);
	}

	/**
	 * req_cost is the wall-clock time since beginStat stamped beginMs.
	 */
	public synchronized void endStat(int in_rid, String in_resIp, String in_path,
			long in_cost) {

		JSONObject stat = pendingStats.get(in_rid);
		if (stat == null)
			return;

		try {
			stat.put("result", in_resIp);
			stat.put("resPath", in_path);
			if (stat.has("beginMs")) {
				stat.put("req_cost",
						System.currentTimeMillis() - stat.getLong("beginMs"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public synchronized void addRequestDetail(int in_rid, JSONObject in_req) {

		JSONObject stat = pendingStats.get(in_rid);
		if (stat == null)
			return;

		try {
			// Stores a copy made by re-parsing the text, so later changes to the caller's object
			// do not reach the record.
			JSONObject req = new JSONObject(in_req.toString());
			if (!stat.has("reqs_detail")) {

				stat.put("reqs_detail", new JSONArray());

			}
			JSONArray reqs = (JSONArray) stat.get("reqs_detail");
			reqs.put(req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works in two phases. Under the lock it selects and removes expired records; then, with the
	 * lock released, it enriches and uploads them, so the HTTP calls don't block beginStat or
	 * endStat.
	 */
	public void flush() {

		HashSet<JSONObject> tobeFlushed = new HashSet<JSONObject>();
		HashSet<Integer> inuse = new HashSet<Integer>();

		HashMap<JSONObject, Integer> map = new HashMap<JSONObject, Integer>();

		long now = 0;
		synchronized (this) {
			now = System.currentTimeMillis();

			int size = pendingStats.size();
			Integer rid;
			JSONObject stat;
			long begin;

			for (int i = 0; i < size; i++) {

				stat = pendingStats.valueAt(i);
				rid = pendingStats.keyAt(i);

				try {
					begin = stat.getLong("beginMs");

					// For example, a record begun at 10000 ms goes out with the first flush that
					// runs after 25000 ms.
					if (begin != 0 && (now - begin) > 15000) {
						tobeFlushed.add(stat);
						inuse.add(rid);

						// keep record the (stat, rid) pair for getServerByRid
						map.put(stat, rid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			for (Integer deleterid : inuse) {
				pendingStats.remove(deleterid);
			}
		}

		for (JSONObject deleteobj : tobeFlushed) {
			try {
				Integer deleterid = map.get(deleteobj);
				if (deleterid != null) {
					String svr = getServerByRid(deleterid);
					deleteobj.put("fstSrv", svr);
					int rtt = getRttByRid(deleterid);
					deleteobj.put("fstSrvRtt", rtt);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String urlStatDomain = "http://" + ServicePath.getServerHost() + checkUrl;
			String urlparams = "stats=" + deleteobj.toString();
			DnsReporter.sendStats(urlStatDomain, urlparams);

		}
	}
}

/*
 * Caches resolved addresses per host and keeps the list of HTTP-DNS servers per ISP. All shared
 * state is guarded by the instance lock. Each store replaces a host's addresses with the valid
 * ones and stamps each with its expiry time. getEntries filters out expired entries at read time
 * rather than removing them. Server lists keep insertion order without duplicates, and
 * getRemaining uses that order to give the servers left after the first two. toIps reduces entries
 * to bare address strings.
 */
package com.vallania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Resolved addresses per host (with their expiry and source) and the HTTP-DNS servers per ISP.
 * An address is an IPv4 literal, optionally with ":port".
 */
public class DnsCache {

	/**
	 * 60,000 ms, the lifetime given to every address that arrives through putIps.
	 */
	static final int HTTP_TTL_MS = 60 * 1000;
	static final int FLAG_HTTP = 1;
	/**
	 * Equal to 12, so an entry counts as CDN when either the 4 or the 8 bit is set.
	 */
	static final int FLAG_CDN = 4 | 8;

	public static class Entry {
		public String ip;
		/**
		 * The absolute time, in ms since the epoch, after which getEntries drops this entry.
		 */
		long expireMs;
		int flags;

		Entry(String in_ip, long in_expireMs, int in_flags) {
			ip = in_ip;
			expireMs = in_expireMs;
			flags = in_flags;
		}

		public boolean isFromHttp() {
			return (flags & FLAG_HTTP) != 0;
		}

		public boolean isFromCdn() {
			return (flags & FLAG_CDN) != 0;
		}
	}

	private final HashMap<String, ArrayList<Entry>> entries = new HashMap<String, ArrayList<Entry>>();
	private final HashMap<String, LinkedHashSet<String>> serversByIsp = new HashMap<String, LinkedHashSet<String>>();
	private String localIp;

	static boolean isValidIp(String ip) {
		return ip != null && ip.matches("\\d{1,3}(\\.\\d{1,3}){3}(:\\d{1,5})?");
	}

	/** Adds HTTP-DNS servers to an ISP's list. */
	public synchronized void putIps(ArrayList<String> servers, String isp) {
		LinkedHashSet<String> list = serversByIsp.get(isp);
		if (list == null) {
			list = new LinkedHashSet<String>();
			serversByIsp.put(isp, list);
		}
		// The set keeps the first insertion order and ignores servers already listed.
		list.addAll(servers);
	}

	/** Removes HTTP-DNS servers from every ISP's list. */
	public synchronized void removeIps(ArrayList<String> servers) {
		for (LinkedHashSet<String> list : serversByIsp.values()) {
			list.removeAll(servers);
		}
	}

	/** At most max servers of the ISP's list. */
	public synchronized ArrayList<String> getIspIps(String isp, int max) {
		ArrayList<String> res = new ArrayList<String>();
		LinkedHashSet<String> list = serversByIsp.get(isp);
		if (list != null) {
			for (String server : list) {
				// Returns servers in insertion order. A max of 0 or less gives an empty list.
				if (res.size() >= max)
					break;
				res.add(server);
			}
		}
		return res;
	}

	/** The generic HTTP-DNS servers, for any ISP. */
	public ArrayList<String> getFallbackIps() {
		ArrayList<String> res = new ArrayList<String>();
		res.add(DnsReporter.HTTPDNS);
		return res;
	}

	/** The ISP's servers after the first two, then the generic ones not among them. */
	public synchronized ArrayList<String> getRemaining(String isp) {
		// For an ISP list [a, b, c] and fallbacks [H], first is [a, b] and the result is [c, H]. A
		// fallback already in the ISP list appears once, and an unknown ISP gives just the
		// fallbacks.
		ArrayList<String> first = getIspIps(isp, 2);
		LinkedHashSet<String> res = new LinkedHashSet<String>();
		LinkedHashSet<String> list = serversByIsp.get(isp);
		if (list != null)
			res.addAll(list);
		res.addAll(getFallbackIps());
		res.removeAll(first);
		return new ArrayList<String>(res);
	}

	/**
	 * Replaces the host's addresses with the valid ones of ips (from an HTTP-DNS server when
	 * fromHttp, else from the system resolver; isp is not kept). Returns how many were stored.
	 */
	public int putIps(String host, ArrayList<String> ips, boolean fromHttp, String isp) {
		HashMap<String, Integer> ipTtl = new LinkedHashMap<String, Integer>();
		for (String ip : ips) {
			// Every address gets the same 60-second TTL. Repeated addresses collapse into one map
			// key.
			ipTtl.put(ip, HTTP_TTL_MS);
		}
		return store(host, ipTtl, fromHttp ? FLAG_HTTP : 0);
	}

	/**
	 * Replaces the host's addresses with the valid ones of ipTtl (address -> ttl in ms); flags 4
	 * (GLB) and 8 (CNC) mark CDN answers. Returns how many were stored.
	 */
	public synchronized int store(String host, HashMap<String, Integer> ipTtl, int flags) {
		long now = System.currentTimeMillis();
		ArrayList<Entry> list = new ArrayList<Entry>();
		for (Map.Entry<String, Integer> e : ipTtl.entrySet()) {
			if (isValidIp(e.getKey()))
				list.add(new Entry(e.getKey(), now + e.getValue(), flags));
		}
		// When no address is valid, the host's previous entries stay in place and 0 is returned.
		if (!list.isEmpty())
			entries.put(host, list);
		return list.size();
	}

	public synchronized void invalidate(String host) {
		entries.remove(host);
	}

	/** The host's unexpired addresses, or null. */
	public synchronized ArrayList<Entry> getEntries(String host) {
		// Null means the host was never stored or was invalidated. An empty list means every entry
		// has expired. Expired entries stay in the map until the next store or invalidate.
		ArrayList<Entry> list = entries.get(host);
		if (list == null)
			return null;
		long now = System.currentTimeMillis();
		ArrayList<Entry> res = new ArrayList<Entry>();
		for (Entry e : list) {
			if (e.expireMs > now)
				res.add(e);
		}
		return res;
	}

	public ArrayList<String> toIps(ArrayList<Entry> list) {
		// Keeps the order of the entries passed in. It reads only the given list and touches no
		// shared state, so it needs no lock.
		ArrayList<String> res = new ArrayList<String>();
		for (Entry e : list) {
			res.add(e.ip);
		}
		return res;
	}

	public synchronized void setLocalIp(String ip) {
		localIp = ip;
	}
}

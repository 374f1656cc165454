/*
 * Handles hosts whose domain points at a CDN. It picks a vendor from the domain with regexes,
 * throttles repeated lookups per request id, and calls one of two HTTP resolvers that parse the
 * reply and store IPs in the SmartDns cache. Per-request state lives in the static records map and
 * is only touched under the class lock. A resolver marks its request finished once it stores at
 * least one IP, so later throttled calls for that id return without a query. The SmartDns
 * instance, set by its constructor, must exist before a resolver can store results.
 */
package com.vallania;

import android.annotation.SuppressLint;
import android.util.Log;

import com.duowan.android.xianlu.util.ServicePath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartdnsCdn {
  
  private static SmartDns smartDns = null;
  
  /**
   * body holds the JSON text or "unknown"; ipCount stays 0 unless a resolver stored IPs.
   */
  public static class CdnResult {
    public boolean success;
    public String body;
    public int ipCount;
    
    public CdnResult(boolean success, String body) {
      this.success = success;
      this.body = body;
      ipCount = 0;
    }
  }
  
  public static class RequestRecord {
    public long createdAt = 0;
    public boolean finished = false;
    HashSet<Long> timestamps = null;
    
    RequestRecord(long now) {
      this.createdAt = now;
      timestamps = new HashSet<>();
    }
  }
  
  /**
   * Keyed by request id. The map is not thread-safe itself; every access shown holds the
   * SmartdnsCdn class lock.
   */
  @SuppressLint("UseSparseArrays") 
  public static HashMap<Integer, RequestRecord> records = new HashMap<Integer, RequestRecord>();
  
  public static AtomicInteger requestCount = new AtomicInteger(0);
  
  /**
   * [\s|\S]{0,} matches any characters, so each test is a substring check: "x.cloudcdn.net"
   * matches only the second pattern and gets its label. A domain matching neither stays "unknown".
   */
  public static String identifyVendor(String domain) {
    String cdnVendor = "unknown";
    
    if (domain.matches("[\\s|\\S]{0,}(wscdns\\.com|lxdns\\.com|cdn20\\.com|cdn30\\.com|ourplat\\.net|wsdvs\\.com|wsglb0\\.com|wswebcdn\\.com|wswebpic\\.com)[\\s|\\S]{0,}")) {
      cdnVendor = "wangsu";
    } else if (domain.matches("[\\s|\\S]{0,}(cloudcdn\\.net)[\\s|\\S]{0,}")) {
      cdnVendor = "kuaiwang";
    }
    
    return cdnVendor;
  }
  
  /**
   * Sweeps only when the count is a nonzero multiple of 11 (22 sweeps, 0 and 23 do not). It drops
   * records older than 60 s, then resets the count to the records left, so the next sweep waits
   * for the next multiple.
   */
  public static void clearExpired() {
    long now = System.currentTimeMillis();
    int count = requestCount.get();
    if (count%11 == 0 && count != 0) {
      synchronized(SmartdnsCdn.class) {
        Iterator<HashMap.Entry<Integer, RequestRecord>> itor = records.entrySet().iterator();
        while (itor.hasNext()) {
          HashMap.Entry<Integer, RequestRecord> entry = itor.next();
          if (now - entry.getValue().createdAt > 60L*1000) {
            itor.remove();
            Log.i("smartdns","SmartdnsCdn clear out of data");
          }
        }
        requestCount.set(records.size());
      }
    }
  }
  
  // 过滤控制由于超频导致的查询请求
  public static boolean allowRequest(int requestId) {
    // The first call for an id stores a record and passes at once (waitTime 1000). A later call
    // measures time since the timestamp read from the set; under 1000 ms it sleeps the rest
    // outside the lock, e.g. 300 ms elapsed sleeps 700 ms, then passes only if the request is not
    // finished. A gap of 0 ms sleeps the full 1000 ms.
    long waitTime;
    
    synchronized(SmartdnsCdn.class) {
      
      long now = System.currentTimeMillis();
      RequestRecord record = records.get(requestId);
      
      if (record == null) {
        record = new RequestRecord(now);
        record.timestamps.add(now);
        records.put(requestId, record);
        waitTime = 1000;
      } else {
        long oldest = record.timestamps.iterator().next();
        waitTime = now - oldest;
        if (waitTime < 1000 && waitTime > 0) {
          record.timestamps.add(oldest+1000);
        }
      }
    }
    
    // The lock is released before sleeping so a resolver can mark the request finished meanwhile.
    if (waitTime < 1000) {
      try {
        Thread.sleep(1000-waitTime);
      } catch (InterruptedException e) {
        Log.i("smartdns", "SmartdnsCdn sleep exception:" + e.toString());
        e.printStackTrace();
      }
      return !isDone(requestId);
    }
    
    return true;
  }
  
  public static void markFinished(int requestId) {
    synchronized(SmartdnsCdn.class) {
      RequestRecord record =  records.get(requestId);
      if (record != null) {
        record.finished = true;
      }
    }
  }
  
  /**
   * A missing record counts as done, so once clearExpired drops an id, a caller that slept is
   * refused.
   */
  public static boolean isDone(int requestId) {
    synchronized(SmartdnsCdn.class) {
      RequestRecord record = records.get(requestId);
      if (record == null) {
        return true;
      }
      
      return record.finished;
    }
  }
  
  /**
   * An unrecognised domain returns failure with body "unknown". A refused repeat returns success
   * with body {"msg":"CSO"} and ipCount 0, so success alone does not show that IPs were stored.
   */
  public static CdnResult resolveCdn(int requestId, String domain, String host) {
    Log.i(DnsReporter.TAG, "CDN process, domain=" + domain + " host =" + host);
    CdnResult result = new CdnResult(false, "unknown");
    
    String vendor = identifyVendor(domain);
    
    if (vendor == "wangsu") {
      if (allowRequest(requestId)) {
        result = CncResolver.resolve(requestId, host);
      } else {
        result.success = true;
        try {
          result.body = new JSONObject().put("msg","CSO").toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Log.i("smartdns", "already query ip info of host(" + host + ") from cdn for request id(" + requestId + "), so do nothing now");
      }
    } else if (vendor == "kuaiwang") {
      if (allowRequest(requestId)) {
        result = GlbResolver.resolve(requestId, host);
      } else {
        result.success = true;
        try {
          result.body = new JSONObject().put("msg","CSO").toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Log.i("smartdns", "already query ip info of host(" + host + ") from cdn for request id(" + requestId + "), so do nothing now");
      }
    } else {
      Log.i(DnsReporter.TAG, "CDN process, unknow CDN Vendor=" + domain + " host=" + host);
    }
    
    return result;
  }

  public static SmartDns getSmartDns() {
    return smartDns;
  }

  public static void setSmartDns(SmartDns smartDns) {
    SmartdnsCdn.smartDns = smartDns;
  }
  
  @android.annotation.SuppressLint("NewApi")
  public static class GlbResolver {
    
    static AtomicBoolean usePrimary = new AtomicBoolean(true);
    
    public static String buildGlbUrl(String domain) {
      return "http://" + ServicePath.getServerHost() + "/glb?dn=" + domain;
    }
    
    /**
     * The GLB reply carries no TTL, so each address gets this fixed value, in the millisecond unit
     * the CNC parser also produces.
     */
    static final Integer defaultTtl = 89000;
    
    /**
     * Expects a JSON array whose first object has an "address" field: "NULL" means the host is not
     * served, anything else is a comma list, e.g. "a,,b" stores a and b. A malformed reply throws
     * into the catch and gives res_fail.
     */
    public static CdnResult resolve(int requestId, String host) {
      Log.i(DnsReporter.TAG, "CDN process, GLB reslove start");
      CdnResult result = new CdnResult(false,"unknown");
      JSONObject resJson = new JSONObject();
      long startTime = System.currentTimeMillis();
      String url = buildGlbUrl(host);
      HashMap<String,String> headers = new HashMap<String, String>();
      headers.put("ContentType", "text/html;charset=utf-8");
      Log.i(DnsReporter.TAG, "CDN process, GLB reslove url" + url);
      String glbRes = DnsReporter.httpRequest(url,"",headers);
      try {
        if (glbRes == null) {
          // On timeout the result keeps its failed default with body "unknown".
          resJson.put("httpRes","unres_timeout");
          resJson.put("cdnType","CNC");
          Log.i(DnsReporter.TAG, "CDN process, GLB timeout");
          usePrimary.set(!usePrimary.get());
        } else {
          Log.i(DnsReporter.TAG, "CDN process, GLB res=" + glbRes);
          resJson.put("cdnType","GLB");
          resJson.put("httpCost", System.currentTimeMillis() - startTime);
          JSONArray jsonArr = new JSONArray(glbRes);
          
          JSONObject json0 = jsonArr.getJSONObject(0);
          String address = json0.getString("address").trim();
          
          if (address != null) {
            if (address.equals("NULL")) {
              resJson.put("httpRes","res_fail");
              resJson.put("msg","host is not GLB host");
            } else {
              String[] hosts = address.split(",");
              HashMap<String,Integer> glbList = new HashMap<String,Integer>();
              for (String glb : hosts) {
                if (!glb.isEmpty()) {
                  glbList.put(glb, defaultTtl);
                }
              }
              // Passes 4 as the last argument, where the CNC parser passes 8.
              int ipCount = getSmartDns().getCache().store(host, glbList, 4);
              if (ipCount > 0) {
                resJson.put("httpRes","res_success");
                resJson.put("msg",ipCount);
                result.success = true;
                result.body = resJson.toString();
                result.ipCount = ipCount;
                // Marking finished makes any throttled repeat for this id return without a query.
                markFinished(requestId);
              } else {
                resJson.put("httpRes","res_fail");
                resJson.put("msg","no valid ip");
                result.success = false;
                result.body = resJson.toString();
              }
            }
          }
        }
      } catch (Exception e) {
        try{
          e.printStackTrace();
          resJson.put("httpRes","res_fail");
          resJson.put("msg","exception:" + e.toString());
          result.success = false;
          result.body = resJson.toString();
        } catch (JSONException jsonException) {
          result.success = false;
        }
      }
      Log.i(DnsReporter.TAG, "CDN process, GLB reslove end");
      return result;
    }
    
  }
  
  
  @android.annotation.SuppressLint("NewApi")
  public static class CncResolver {
    
    public static String buildCncUrl(String domain) {
      return "http://" + ServicePath.getServerHost() + "/cnc?ws_domain=" + domain + "&ws_cli_IP=192.168.0.1";
    }
    
    /**
     * Sends the host as the Host header and reads a reply of lines "ip ttl". Empty tokens are
     * dropped, so repeated spaces are fine, and the TTL is in seconds, scaled by 1000. E.g. "a
     * 60" stores a with 60000.
     */
    public static CdnResult resolve(int requestId, String host) {
      Log.i(DnsReporter.TAG, "CDN process, CNC reslove start");
      CdnResult result = new CdnResult(false,"unknown");
      JSONObject resJson = new JSONObject();
      long startTime = System.currentTimeMillis();
      HashMap<String,String> headers = new HashMap<String, String>();
      headers.put("Host", host);
      String cncRes = DnsReporter.httpRequest(buildCncUrl(host),"",headers);
      try {
        if (cncRes == null) {
          resJson.put("httpRes","unres_timeout");
          resJson.put("cdnType","CNC");
          Log.i(DnsReporter.TAG, "CDN process, CNC timeout");
        } else {
          Log.i(DnsReporter.TAG, "CDN process for rid " + requestId + " CNC res=" + cncRes);
          resJson.put("cdnType","CNC");
          resJson.put("httpCost", System.currentTimeMillis() - startTime);
          String[] cncVector = cncRes.trim().split("\n");
          HashMap<String, Integer> ipList = new HashMap<String, Integer>();
          for (String ipAndTtl : cncVector) {
            String[] units = ipAndTtl.split(" ");
            ArrayList<String> valid = new ArrayList<String>();
            for (String unit : units) {
              if (!unit.isEmpty()) {
                valid.add(unit);
              }
            }
            // Skips lines with fewer than two tokens or a TTL of 0. A non-numeric TTL throws
            // NumberFormatException, which the catch turns into res_fail.
            if (valid.size() >= 2 && Integer.valueOf(valid.get(1)) != 0) {
              ipList.put(valid.get(0), Integer.valueOf(valid.get(1))*1000);
            }
          }
          
          int ipCount = getSmartDns().getCache().store(host, ipList, 8);
          if (ipCount > 0) {
            resJson.put("httpRes","res_success");
            resJson.put("msg",ipCount);
            result.success = true;
            result.body = resJson.toString();
            result.ipCount = ipCount;
            // Only a store that returns more than 0 IPs marks the request finished; an empty store
            // leaves later retries allowed.
            markFinished(requestId);
          } else {
            resJson.put("httpRes","res_fail");
            resJson.put("msg","no valid ip");
            result.success = false;
            result.body = resJson.toString();
          }
        }
      } catch (Exception e) {
        try{
          e.printStackTrace();
          resJson.put("httpRes","res_fail");
          resJson.put("msg","exception:" + e.toString());
          result.success = false;
          result.body = resJson.toString();
        } catch (JSONException jsonException) {
          result.success = false;
        }
      }
      Log.i(DnsReporter.TAG, "CDN process, CNC reslove end");
      return result;
    }
  }
}

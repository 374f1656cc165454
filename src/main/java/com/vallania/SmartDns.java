/*
 * Resolves host names through one process-wide instance: it answers from a DnsCache when it can,
 * otherwise it sends the query to DNS servers through a DnsRequestScheduler and waits on a
 * per-host monitor until the entries reach the cache or the timeout passes. The constructor builds
 * the cache, thread pool, DnsStats flushing, scheduler thread and network watcher, and registers
 * itself with SmartdnsCdn so CDN lookups write into the same cache. getByName chooses a path from
 * the network type and ISP, then reads the cache again to fill the DnsResult.Answer and closes the
 * DnsStats record opened for its request id. While released is true, caching, eviction and lookups
 * all do nothing.
 */
package com.vallania;

import android.content.Context;
import android.util.Log;

import com.vallania.core.net.NetworkUtil;
import com.vallania.core.net.NetworkWatcher;
import com.vallania.core.util.ResultFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SmartDns {
  private static SmartDns instance = null;
  private NetworkWatcher reporter = null;
  
  private AtomicReference<Context> context = new AtomicReference<Context>(null);
  private DnsStats scheduler;
  private DnsThreadPool listener;
  public HashSet<String> domains = new HashSet<String>();
  
  /**
   * Maps each host to the first request id stored for it; that Integer object is the monitor every
   * later request for the host locks, waits on and hands to the scheduler, so concurrent lookups
   * of one host share one lock.
   */
  ConcurrentMap<String, Integer> requestIds = new ConcurrentHashMap<String, Integer>();
  
  private DnsRequestScheduler requestQueue;
  private DnsCache cache;
  private AtomicBoolean released;
  /**
   * Request ids start at 1 and come from getAndAdd, so concurrent callers never share an id.
   */
  private AtomicInteger nextRequestId;
  private AtomicReference<String> ispName;
  private AtomicBoolean ispEnabled;
  
  private SmartDns() {
    setCache(new DnsCache());
    setListener(new DnsThreadPool());
    released = new AtomicBoolean(false);
    nextRequestId = new AtomicInteger(1);
    // Same spelling as the sentinel that getByName compares against the network ISP.
    ispName = new AtomicReference<String>("ISP_UNKNWON");
    ispEnabled = new AtomicBoolean(false);
    // Registered before DnsStats and the scheduler are built, so SmartdnsCdn can reach this
    // instance once those parts run.
    SmartdnsCdn.setSmartDns(this);
    setScheduler(new DnsStats(this));
    getScheduler().startFlush();
    requestQueue = new DnsRequestScheduler(this);
    requestQueue.start();
    reporter = new NetworkWatcher(this);
  }

  /**
   * The synchronized lazy check means concurrent first callers still get a single instance.
   */
  public static synchronized SmartDns getInstance() {
    if (instance != null) {
      return instance;
    }
    instance = new SmartDns();
    return instance;
  }
  
  
  /**
   * Acts only on a change of state: getAndSet turns a repeated true or false into a no-op. Turning
   * on caches every domain of the four DnsReporter lists under its ISP label. Turning off evicts
   * only the first two entries of the first three lists and the first entry of the fourth.
   */
  public void setIspEnabled(boolean enabled) {
    if (enabled && !ispEnabled.getAndSet(true)) {
      ArrayList<String> domains = new ArrayList<String>();
      domains.addAll(Arrays.asList(DnsReporter.yidongDomains));
      cacheIps(domains, "ISP_YiDong");
      
      domains.clear();
      domains.addAll(Arrays.asList(DnsReporter.dianxinDomains));
      cacheIps(domains, "ISP_DianXin");
      
      domains.clear();
      domains.addAll(Arrays.asList(DnsReporter.liantongDomains));
      cacheIps(domains, "ISP_LianTong");
      
      domains.clear();
      domains.addAll(Arrays.asList(DnsReporter.jiaoyuwangDomains));
      cacheIps(domains, "ISP_JiaoYuWang");
      
    } else if (!enabled && ispEnabled.getAndSet(false)) {
      ArrayList<String> domains = new ArrayList<String>();
      domains.add(DnsReporter.yidongDomains[0]);
      domains.add(DnsReporter.yidongDomains[1]);
      
      domains.add(DnsReporter.dianxinDomains[0]);
      domains.add(DnsReporter.dianxinDomains[1]);
      
      domains.add(DnsReporter.liantongDomains[0]);
      domains.add(DnsReporter.liantongDomains[1]);
      
      domains.add(DnsReporter.jiaoyuwangDomains[0]);
      
      evictIps(domains);
    }

  }
  
  
  public void setIsp(String isp) {
    ispName.set(isp);
  }
  
  /**
   * Ignored once released is true; the same holds for evictIps.
   */
  public void cacheIps(ArrayList<String> domains, String isp) {
    if (!released.get()) {
      getCache().putIps(domains, isp);
    }
  }
  
  public void evictIps(ArrayList<String> domains) {
    if (!released.get()) {
      getCache().removeIps(domains);
    }
  }
  
  /**
   * Builds a log string, e.g. success with 3 IPs and errmsg "succeed" gives {DNS_RES: success=true
   * iplist.size=3 errmsg=succeed}.
   */
  private String describeResult(DnsResult.Answer res) {
    String result = "{DNS_RES: success=" + res.success;
    if (res.ips != null) {
      result += " iplist.size=" + res.ips.size();
    }
    if (res.errmsg != null) {
      result += " errmsg=" + res.errmsg;
    }
    result += "}";
    return result;
  }
  
  /**
   * Sends to up to 3 cached servers for the ISP. If none went out, it tries up to 7 fallback
   * servers, and a negative count there is reported as overload with -1. Otherwise it waits on the
   * host monitor for at most timeout ms. A return of 0 only means the wait ended, not that an
   * answer arrived, so the caller rereads the cache.
   */
  private int resolveWithIsp(final String host, final String isp, final int requestId, final long timeout, DnsResult.Answer answer) {
    requestIds.putIfAbsent(host, requestId);
    Integer requestRef = requestIds.get(host);
    // Sends are queued while this monitor is held. A thread can only notify requestRef while
    // holding the same lock, so no notify can slip in before wait releases it.
    synchronized(requestRef) {
      ArrayList<String> ispIps = getCache().getIspIps(isp, 3);
      requestQueue.addTimeoutTask(host, requestId, requestRef, timeout);
      int done = requestQueue.sendRequests(ispIps, host, requestId, requestRef, 3);
      if (done <= 0) {
        ArrayList<String> genericIps = getCache().getFallbackIps();
        if (requestQueue.sendRequests(genericIps, host, requestId, requestRef, 7) < 0) {
          answer.success = false;
          answer.errmsg = new String("smartdnsdk is overload");
          return -1;
        }
        
      }
      
      try {
        requestRef.wait(timeout);
      } catch (InterruptedException e) {
        e.printStackTrace();
        answer.errmsg = new String("InterruptedException");
      }
    }
    return 0;
  }
  
  /**
   * Sends to up to 2 ISP servers first. If none went out, it uses up to 7 fallback servers (-1
   * means overload). If exactly 1 went out, it sends one more from the remaining list and, when
   * that send returns 1, drops the first entry and queues the rest as pending. If 2 or more went
   * out, the whole remaining list goes pending. E.g. one ISP send and remaining [a,b,c]: one more
   * send, then [b,c] pending.
   */
  private int resolveLocal(String host, final int requestId, final String isp, long timeout, DnsResult.Answer answer) {
    requestIds.putIfAbsent(host, requestId);
    Integer requestRef = requestIds.get(host);
    synchronized(requestRef) {
      requestQueue.addTimeoutTask(host, requestId, requestRef, timeout);
      ArrayList<String> remainingIps = getCache().getRemaining(isp);
      ArrayList<String> ispIps = getCache().getIspIps(isp, 2);
      ArrayList<String> genericIps = getCache().getFallbackIps();

      int queueSize = requestQueue.sendRequests(ispIps, host, requestId, requestRef, 2);

      if (queueSize <= 0) {
        int done = requestQueue.sendRequests(genericIps, host, requestId, requestRef, 7);
        if (done == -1) {
          answer.success = false;
          answer.errmsg = new String("smartdnsdk is overload");
          return -1;
        }
      } else if (queueSize == 1) {
        int done = requestQueue.sendRequests(remainingIps, host, requestId, requestRef, 1);
        if (done == 1) {
          remainingIps.remove(0);
          requestQueue.addPending(remainingIps, host, requestId, requestRef);
        }
      } else if (queueSize >= 2) {
        requestQueue.addPending(remainingIps, host, requestId, requestRef);
      }

      try {
        requestRef.wait(timeout);
      } catch (InterruptedException e) {
        e.printStackTrace();
        answer.errmsg = new String("InterruptedException");
      } catch (Exception e) {
        e.printStackTrace();
        Log.i(DnsReporter.TAG, "exception:" + e.toString());
      }
    }
    return 0;
  }
  
  public DnsResult.Answer getByName(String host, long timeout, int flags) {
    // Clamps the timeout to 2000–5000 ms: 500 becomes 2000, 9000 becomes 5000.
    timeout = (timeout < 2000) ? 2000 : timeout;
    timeout = (timeout > 5000) ? 5000 : timeout;
    DnsResult.Answer answer = new DnsResult.Answer();
    answer.success = false;
    answer.ips = null;
    answer.errmsg = "unknow";
    answer.flags = 0;
    
    if (released.get()) {
      answer.errmsg = "SmartDns has been released now";
      return answer;
    }
    
    long milliSecond = System.currentTimeMillis();
    Log.i(DnsReporter.TAG, "getByName begin, host=" + host + " time=" + milliSecond);
    
    // Network type 0 is treated as disconnected: no request id is taken and no stats are recorded.
    int type = NetworkUtil.getNetworkType(context.get());
    int result = -1;
    
    if (type == 0) {
      answer.success = false;
      answer.errmsg = new String("network disconnected");
      Log.i(DnsReporter.TAG, "getByName end, host=" + host + " cost=" + (System.currentTimeMillis()-milliSecond) + " " + describeResult(answer));
    } else {
      int requestId = nextRequestId.getAndAdd(1);
      getScheduler().beginStat(requestId, (int)timeout, host, type);
      
      // Flag bit 1 forces a fresh lookup: the host is dropped from the cache and the hit check
      // below is skipped.
      if ((flags & 1) != 0) {
        getCache().invalidate(host);
      }
      ArrayList<DnsCache.Entry> addressList;
      String carrier = ispName.get();
      // Cache hit: marks answer flag 1 and records a fixed cost of 10 instead of measured time.
      if ((flags & 1) == 0 && (addressList = getCache().getEntries(host)) != null && !addressList.isEmpty()) {
        answer.ips = getCache().toIps(addressList);
        answer.success = true;
        answer.errmsg = new String("succeed");
        answer.flags = ResultFlags.add(answer.flags, 1);
        getScheduler().endStat(requestId, "res_success", "res_local_cache", 10);
      } else {
        String internetIsp = NetworkUtil.getIsp(context.get());
        // Types 1 and 2, or an unknown network ISP, go through resolveLocal with the stored ISP
        // name; otherwise resolveWithIsp uses the ISP reported by the network.
        if (type == 2 || type == 1 || internetIsp.equals("ISP_UNKNWON")) {
          result = resolveLocal(host, requestId, carrier, timeout, answer);
        } else {
          result = resolveWithIsp(host, internetIsp, requestId, timeout, answer);
        }

        // Either path ends by rereading the cache, because answers only arrive by being stored
        // there during the wait.
        addressList = getCache().getEntries(host);
        if (addressList != null && !addressList.isEmpty()) {
          answer.ips = getCache().toIps(addressList);
          answer.success = true;
          // check if ip is from getApi or http query, and update stat log
          answer.errmsg = getScheduler().getServerByRid(requestId);
          answer.flags = ResultFlags.add(answer.flags, 2);
          // The first entry's source picks the stats label. An HTTP answer with at least one IP
          // also removes the host's pending requests.
          if (addressList.get(0).isFromHttp()) {
            getScheduler().endStat(requestId, "res_success", "res_http", System.currentTimeMillis()-milliSecond);
            if (answer.ips.size() >= 1) {
              requestQueue.removePending(host);
            }
          } else if (addressList.get(0).isFromCdn()){
            getScheduler().endStat(requestId, "res_success", "res_cdn", System.currentTimeMillis()-milliSecond);
          } else {
            getScheduler().endStat(requestId, "res_success", "res_getApi", System.currentTimeMillis()-milliSecond);
          }
        } else if (result == 0) {
          answer.success = false;
          answer.errmsg = new String("timeout");
          getScheduler().endStat(requestId, "unres_timeout", "res_http", 10);
        }

      }
      
      Log.i(DnsReporter.TAG, "getByName end, host=" + host + " cost=" + (System.currentTimeMillis()-milliSecond) + " " + describeResult(answer));
    }
    return answer;
  }
  
  public DnsCache getCache() {
    return cache;
  }
  
  public void setCache(DnsCache cache) {
    this.cache = cache;
  }
  
  DnsStats getScheduler() {
    return scheduler;
  }

  /**
   * Returns the same DnsStats object as getScheduler.
   */
  DnsStats getStats() {
    return scheduler;
  }

  public void setContext(Context context) {
    this.context.set(context);
  }

  private void setScheduler(DnsStats scheduler) {
    this.scheduler = scheduler;
  }

  public DnsThreadPool getListener() {
    return listener;
  }

  public void setListener(DnsThreadPool listener) {
    this.listener = listener;
  }
  
}

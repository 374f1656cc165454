/*
 * Picks one IP address for a host from a SmartDnsResolver lookup. getRequestIp builds a fresh
 * resolver, gets the list through getIpList, then lets getAddr pick an address at random. testDns
 * runs the same path for a fixed host and returns the list and the pick as text.
 */
package com.duowan.android.xianlu.common.store.util;

import com.duowan.android.xianlu.common.store.dns.DnsResolver;
import com.duowan.android.xianlu.common.store.dns.SmartDnsResolver;
import com.duowan.android.xianlu.common.store.exception.BS2ClientException;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Collections;
import java.util.List;

public class SmartdnsUtil {
	private static final String TAG = SmartdnsUtil.class.getSimpleName();
	
	public String testDns(){
		StringBuffer buffer = new StringBuffer();
		final String host = "upload.service.example";  
		// com.vallania.SmartDns has no debug switch: it always logs (tag DnsReporter.TAG)
	    DnsResolver resolver = new SmartDnsResolver();  
	    List<String> ip_list = getIpList(host,resolver);  
	    // Each address is printed and appended as a line of the form ip[i0]=address.
	    for (int i = 0; i < ip_list.size(); i++) {  
	        String string = "ip[i" + i + "]=" + ip_list.get(i);
			System.out.println(string );  
	        buffer.append(string).append("\n");
	    }  
	    String curIp = getAddr(host,ip_list,"");
	    System.out.println("addr="+curIp);
	    buffer.append("addr="+curIp);
	    return buffer.toString();
	}
	
	public static String getRequestIp(String hostname){
		long start = System.currentTimeMillis();
		DnsResolver resolver = new SmartDnsResolver();
		List<String> ip_list = getIpList(hostname,resolver);
		String curIp = getAddr(hostname,ip_list,"");
		// An empty pick falls back to the host name itself; a failed lookup never gets here, since
		// getIpList throws instead.
		if(StringUtil.isEmpty(curIp)){
			curIp = hostname;
		}
		Log.i(TAG, String.format("getRequestIp host=%s, requestIp=%s, cost %s millisecond.", hostname,curIp,(System.currentTimeMillis() - start)));
		return curIp;
	}
	
    /**
     * Returns null only when no resolver is given. An empty or null answer becomes a
     * BS2ClientException, and any other Exception from the resolver is wrapped in one, so callers
     * see a single exception type.
     */
    private static List<String> getIpList(String host, DnsResolver resolver) {
        List<String> ip_list = null;
        if (resolver == null) 
            return ip_list;
        try {
        	ip_list = resolver.resovle(host);
            if (ip_list == null || ip_list.size()==0) 
               throw new BS2ClientException("iplist from dns resolver is empty, check implemention");
        } catch (BS2ClientException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new BS2ClientException(ex.toString(), ex);
        }
        
        return ip_list;
    }
    
    /**
     * Shuffles the list in place and returns its first entry that differs from mIp_cur, or the
     * first entry if all match; a null list yields the host. For example, [a, b] with mIp_cur a
     * always gives b, while an empty mIp_cur gives a or b at random.
     */
    private static String getAddr(String host, List<String> ip_list,String mIp_cur) {  
        String addr;  
        if (ip_list==null) {  
            addr=host;  
        } else {  
            Collections.shuffle(ip_list);  
            if (ip_list.size()!=1) {  
                for(String ip:ip_list){  
                    if(!ip.equals(mIp_cur)){  
                        return ip;  
                    }  
                }  
                return ip_list.get(0);
            } else {  
                addr=ip_list.get(0);  
            }  
        }  
        return addr;  
    }
    
}

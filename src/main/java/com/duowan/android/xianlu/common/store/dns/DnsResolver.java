/*
 * Contract for turning a host name into its list of IP address strings.
 */
package com.duowan.android.xianlu.common.store.dns;

import com.duowan.android.xianlu.common.store.exception.BS2ClientException;

import java.util.List;

/**
 * 将主机名解析为IP地址列表
 *
 */
public interface DnsResolver {
	List<String> resovle(String url) throws BS2ClientException;
}

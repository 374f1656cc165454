/*
 * Resolves a host to IP addresses through the SmartDns singleton, retrying on failure. Timeout,
 * retry count and retry interval are held per instance and can be set before resovle is called,
 * either by plain setters or by with-methods that return this for chaining. resovle returns the IP
 * list of the first successful answer, or throws a BS2ServiceException carrying the last error
 * message.
 */
package com.duowan.android.xianlu.common.store.dns;

import com.vallania.DnsResult;
import com.vallania.SmartDns;
import com.duowan.android.xianlu.common.store.exception.BS2ClientException;
import com.duowan.android.xianlu.common.store.exception.BS2ServiceException;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.List;

public class SmartDnsResolver implements DnsResolver {

	private static String TAG = SmartDnsResolver.class.getSimpleName();
	private static final int DEFAULT_TIMEOUT = 5000;
	/**
	 * Retries follow the first attempt, so the default gives six lookups in total.
	 */
	private static final int DEFAULT_RETRY_TIMES = 5;
	private static final int DEFAULT_RETRY_INTERVAL = 1000;

	private int timeOut = DEFAULT_TIMEOUT;
	private int retryTimes = DEFAULT_RETRY_TIMES;
	private int retryInterval = DEFAULT_RETRY_INTERVAL;

	/**
	 * Always throws, so callers never continue past it.
	 */
	private void throwException(String errMsg) {
		BS2ServiceException exception = new BS2ServiceException(errMsg);
		exception.setErrorType(BS2ServiceException.ErrorType.Service);
		throw exception;
	}

	public void setTimeout(int timeOut) {
		this.timeOut = timeOut;
	}

	public SmartDnsResolver withTimeout(int timeOut) {
		this.timeOut = timeOut;
		return this;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public SmartDnsResolver withRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
		return this;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public SmartDnsResolver withRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
		return this;
	}

	@Override
	public List<String> resovle(String host) throws BS2ClientException {
		Log.d(TAG, String.format(
				"smart dns resolve start, host :%s , timeout :%d , retryTimes :%d , retryInterval :%d", host, timeOut,
				retryTimes, retryInterval));

		DnsResult.Answer result = null;
		String lastErrMsg = "";
		// Runs retryTimes + 1 attempts; with retryTimes 0 there is a single lookup and no retry.
		for (int i = 0; i <= retryTimes; i++) {
			result = SmartDns.getInstance().getByName(host, timeOut, 0);

			if (!result.success) {
				lastErrMsg = result.errmsg;
				Log.w(TAG, String.format("smart dns resolve failed, host :%s, err msg %s", host, lastErrMsg));
				try {
					// The pause, in milliseconds, follows every failed attempt, the last one
					// included, before the loop ends.
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
					Log.e(TAG, String.format("smart dns resolve sleep interrupted, host :%s", host));
					// An interrupt during the pause stops retrying at once and reports the last
					// lookup error.
					throwException(lastErrMsg);
				}
				continue;
			} else {
				Log.i(TAG, String.format("smart dns resolve succ, host :%s ,ip addr list: %s", host, result.ips.toString()));
				return result.ips;
			}
		}
		throwException(lastErrMsg);

		return new ArrayList<String>();
	}

}

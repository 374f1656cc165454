/*
 * Combines answer flag bits by bitwise OR, so adding a bit that is already set changes nothing.
 */
package com.vallania.core.util;

/**
 * Bits of DnsResult.Answer.flags: 1 = answered from the cache, 2 = answered by a fresh resolve.
 */
public class ResultFlags {

	public static int add(int flags, int flag) {
		return flags | flag;
	}
}

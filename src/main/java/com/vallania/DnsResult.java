/*
 * Holds the lookup result type, whose Answer carries its outcome as plain public fields.
 */
package com.vallania;

import java.util.ArrayList;

public class DnsResult {

	/**
	 * What SmartDns.getByName returns: success with ips, or errmsg; flags as ResultFlags.
	 */
	public static class Answer {
		public boolean success;
		public ArrayList<String> ips;
		public String errmsg;
		public int flags;
	}
}

/*
 * Ties a watcher to one SmartDns by holding it in a field that is set once in the constructor.
 */
package com.vallania.core.net;

import com.vallania.SmartDns;

/**
 * Network watcher of one SmartDns. It holds the SmartDns it belongs to.
 */
public class NetworkWatcher {

	private SmartDns smartDns;

	public NetworkWatcher(SmartDns in_smartDns) {
		smartDns = in_smartDns;
	}
}

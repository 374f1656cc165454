/*
 * Schedules DNS lookups for a host across a list of HTTP DNS servers and hands each one to the
 * context's thread pool as a SmartDnsRequest. Requests either go out at once through sendRequests,
 * or are parked per host and per server by addPending and addTimeoutTask. A 500 ms timer then runs
 * onSendTimer, which submits every parked task whose delay has passed. Each request id gets a
 * RequestState so that isAssigned lets exactly one caller claim the system-resolver fallback, and
 * a second timer drops those states after five minutes. start must be called before any parked
 * task is dispatched.
 */
package com.vallania;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DnsRequestScheduler {

	/**
	 * Host name to a map keyed by server address, plus the reserved key "timeoutTask"; every
	 * access synchronizes on this map itself.
	 */
	HashMap<String, HashMap<String, DelayedTask>> pendingByHost;
	Timer sendTimer;
	TimerTask sendTask;

	Timer cleanupTimer;
	TimerTask cleanupTask;
	/**
	 * Request id to its state; filled by addTimeoutTask, pruned by cleanupStates, and accessed
	 * only while synchronized on the map.
	 */
	HashMap<Integer, RequestState> stateById;

	SmartDns context;
	int requestCount = 0;

	/**
	 * Records when a request id was registered and whether its fallback lookup has been claimed
	 * yet.
	 */
	public class RequestState {
		public long startTime;
		AtomicBoolean assigned;

		public RequestState(int in_rid) {
			startTime = System.currentTimeMillis();
			assigned = new AtomicBoolean(false);
		}

		/**
		 * An atomic swap, so two concurrent claimers always see different previous values.
		 */
		public boolean getAndSetAssigned(boolean in_new) {
			return assigned.getAndSet(in_new);
		}

	}

	/**
	 * A parked send that becomes due once more than timeoutMs has passed since createdMs. Bit 1 of
	 * flags means an HTTP request to ip, and bit 2 means the system lookup for host; lock is the
	 * object that waiters block on.
	 */
	public class DelayedTask {
		public long createdMs;
		public long timeoutMs;
		String host;
		String ip;
		int flags;
		Integer lock;
		int rid;

		public DelayedTask(long in_delayMs, String in_host, int in_flags,
				Integer in_lock, String in_ip, int in_rid) {
			createdMs = 0;
			timeoutMs = in_delayMs;
			host = new String(in_host);
			ip = new String(in_ip);
			flags = in_flags;
			lock = in_lock;
			rid = in_rid;
			createdMs = System.currentTimeMillis();
		}

	}

	public DnsRequestScheduler(SmartDns in_context) {
		context = in_context;

		pendingByHost = new HashMap<String, HashMap<String, DelayedTask>>();

		sendTimer = new Timer();

		sendTask = new TimerTask() {
			@Override
			public void run() {
				onSendTimer();
			}
		};

		cleanupTimer = new Timer();

		cleanupTask = new TimerTask() {
			@Override
			public void run() {
				cleanupStates();
			}
		};

		stateById = new HashMap<Integer, RequestState>();
	}

	/**
	 * Both timers first fire 100 ms after this call, then dispatch every 500 ms and clean up every
	 * 300000 ms. A second call throws, because a TimerTask can be scheduled only once.
	 */
	public void start() {
		sendTimer.schedule(sendTask, 100, 500);
		cleanupTimer.schedule(cleanupTask, 100, 300000);
	}

	/**
	 * Submits one request per server, stopping once count exceeds in_sendReqLimit. Returns the
	 * number submitted, 0 when there is nothing to send, or -1 when servers were given but the
	 * pool rejected every submission.
	 */
	public int sendRequests(ArrayList<String> servlist, String in_host,
			int in_rid, final Integer in_lock, int in_sendReqLimit) {
		if (servlist == null || servlist.size() == 0 || in_sendReqLimit == 0)
			return 0;

		int count = 0;
		boolean fSend = true;

		for (String httpDnsServer : servlist) {

			if (count > in_sendReqLimit)
				break;

			final SmartDnsRequest request = new SmartDnsRequest(context,
					in_host, httpDnsServer, in_rid, this);
			// Copied into a final local for the anonymous Runnable. fSend is cleared only after a
			// submit succeeds, so when the pool rejects one, the first-request flag passes to the
			// next server.
			final boolean _fSend = fSend;
			try {
				context.getListener().submit(new Runnable() {

					@Override
					public void run() {
						request.runRequest(in_lock, _fSend);
					}
				});

				count += 1;
				fSend = false;
			} catch (RejectedExecutionException ex) {
				ex.printStackTrace();
				Log.i(DnsReporter.TAG,
						"sendRequest, thread pool reject, poolSize="
								+ context.getListener().getPoolSize2()
								+ " activeCount="
								+ context.getListener().getActiveCount2()
								+ " ts=" + System.currentTimeMillis());
			}
		}

		if (count == 0 && servlist.size() != 0)
			count = -1;

		return count;
	}

	/**
	 * Claims the fallback for in_rid. It returns false only to the first caller after
	 * addTimeoutTask has registered the id. Later callers get true, and so do ids with no state
	 * (never registered or already cleaned up), so those never start a fallback.
	 */
	public boolean isAssigned(int in_rid) {
		synchronized (stateById) {

			RequestState state = stateById.get(in_rid);

			if (state != null) {
				return state.getAndSetAssigned(true);
			}
		}
		return true;
	}

	/**
	 * Parks one HTTP request for each server not yet parked for this host. The first three newly
	 * parked get a 1000 ms delay and the rest 1500 ms, so five new servers give 1000, 1000, 1000,
	 * 1500, 1500. A server that is already parked keeps its task and does not advance the count.
	 */
	public void addPending(ArrayList<String> servlist, String in_host,
			int in_rid, Integer in_lock) {

		if (servlist == null || servlist.size() == 0 || in_host == null)
			return;

		synchronized (pendingByHost) {

			HashMap<String, DelayedTask> pendingByIp = pendingByHost
					.get(in_host);
			if (pendingByIp == null) {

				pendingByIp = new HashMap<String, DelayedTask>();
				pendingByHost.put(in_host, pendingByIp);
			}

			int count = 0;
			long tmout;
			for (String httpDnsServer : servlist) {

				if (count < 3)
					tmout = 1000;
				else
					tmout = 1500;

				if (!pendingByIp.containsKey(httpDnsServer)) {
					pendingByIp.put(httpDnsServer, new DelayedTask(tmout,
							in_host, 1, in_lock, httpDnsServer, in_rid));
					count++;
				}
			}
		}

	}

	/**
	 * Registers the id's state and parks a fallback lookup under "timeoutTask", replacing any
	 * earlier one for the host. Delay: under 1500 ms remaining gives 1000, over 4000 gives
	 * remaining minus 1500 (5000 gives 3500), and anything else gives 1500.
	 */
	public void addTimeoutTask(String in_host, int in_rid, Integer in_lock,
			long in_remainMs) {

		if (in_host == null)
			return;

		synchronized (stateById) {
			stateById.put(in_rid, new RequestState(in_rid));

			Log.i(DnsReporter.TAG, "sendWithSchedule, put rid" + in_rid);
		}

		synchronized (pendingByHost) {

			HashMap<String, DelayedTask> pendingByIp = pendingByHost
					.get(in_host);
			if (pendingByIp == null) {

				pendingByIp = new HashMap<String, DelayedTask>();
				pendingByHost.put(in_host, pendingByIp);
			}

			long tmout = in_remainMs;
			if (in_remainMs < 1500) {
				tmout = 1000;
			} else if (in_remainMs > 4000) {
				tmout = in_remainMs - 1500;
			} else {
				tmout = 1500;
			}
			pendingByIp.put(
					"timeoutTask",
					new DelayedTask(tmout, in_host, 2, in_lock, "timeoutTask",
							in_rid));

		}

	}

	/**
	 * Drops every parked task for the host, its timeout task included; request states are left for
	 * cleanupStates.
	 */
	public void removePending(String in_host) {

		if (in_host == null)
			return;

		synchronized (pendingByHost) {
			pendingByHost.remove(in_host);
		}
	}

	/**
	 * Runs on the send timer's thread. It collects and removes due tasks under the map lock,
	 * dropping hosts left empty, then submits them after releasing the lock so that pool calls do
	 * not block addPending.
	 */
	public void onSendTimer() {
		ArrayList<DelayedTask> toSend = new ArrayList<DelayedTask>();

		synchronized (pendingByHost) {

			if (pendingByHost.size() == 0)
				return;

			long nowMs = System.currentTimeMillis();

			Set<String> allHosts = pendingByHost.keySet();
			if (allHosts == null)
				return;

			ArrayList<String> toDelete = new ArrayList<String>();
			ArrayList<String> hostToDelete = new ArrayList<String>();
			for (String host : allHosts) {

				HashMap<String, DelayedTask> hostPending = pendingByHost
						.get(host);

				Set<String> ips = hostPending.keySet();
				if (ips != null) {
					for (String ip : ips) {

						DelayedTask task = hostPending.get(ip);

						// The comparison is strict, and ticks come every 500 ms, so a task can go
						// out up to about half a second after its delay ends.
						if ((nowMs - task.createdMs) > task.timeoutMs) {
							toSend.add(task);
							// Removal waits until after the loop, because removing from a HashMap
							// while iterating its key set throws ConcurrentModificationException.
							toDelete.add(ip);
						}
					}

					for (String ip : toDelete) {
						hostPending.remove(ip);
					}

					toDelete.clear();

					if (hostPending.size() == 0)
						hostToDelete.add(host);

				}

			}

			for (String host : hostToDelete) {
				pendingByHost.remove(host);
			}
		}

		for (final DelayedTask task : toSend) {
			synchronized (task.lock) {

				final Integer _lock = task.lock;

				// Tasks from addPending carry only bit 1, so is_first_request is false here and
				// these requests never start the fallback after a timeout.
				if ((task.flags & 1) != 0) {

					boolean is_first_request = ((task.flags & 2) != 0);

					final SmartDnsRequest request = new SmartDnsRequest(context,
							task.host, task.ip, task.rid, DnsRequestScheduler.this);
					final boolean fSend = is_first_request;
					try {
						context.getListener().submit(new Runnable() {

							@Override
							public void run() {
								request.runRequest(_lock, fSend);

							}
						});
					} catch (RejectedExecutionException ex) {
						ex.printStackTrace();
						Log.i(DnsReporter.TAG,
								"onSendTimer, thread pool reject, poolSize="
										+ context.getListener().getPoolSize2()
										+ " activeCount="
										+ context.getListener()
												.getActiveCount2() + " ts="
										+ System.currentTimeMillis());
					}
					continue;

				}
				// Timeout task: notifyAssigned runs the system lookup directly, without going
				// through isAssigned.
				if ((task.flags & 2) != 0) {
					final SmartDnsRequest request = new SmartDnsRequest(context,
							task.host, task.ip, task.rid, DnsRequestScheduler.this);
					try {
						context.getListener().submit(new Runnable() {

							@Override
							public void run() {
								request.notifyAssigned(_lock,
										request.getRid());

							}
						});
					} catch (RejectedExecutionException ex) {
						ex.printStackTrace();
						Log.i(DnsReporter.TAG,
								"onSendTimer, thread pool reject, poolSize="
										+ context.getListener().getPoolSize2()
										+ " activeCount="
										+ context.getListener()
												.getActiveCount2() + " ts="
										+ System.currentTimeMillis());
					}
				}

			}
		}
	}

	/**
	 * Removes states registered more than 300000 ms ago. Ids are collected first, for the same
	 * iteration reason as in onSendTimer.
	 */
	private void cleanupStates() {
		synchronized (stateById) {
			Set<Integer> rids = stateById.keySet();
			if (rids == null)
				return;

			long nowMs = System.currentTimeMillis();
			ArrayList<Integer> toDelete = new ArrayList<Integer>();

			for (Integer rid : rids) {
				RequestState state = stateById.get(rid);

				if (state == null || ((nowMs - state.startTime) > 300000))
					toDelete.add(rid);
			}

			for (Integer rid : toDelete) {
				stateById.remove(rid);
			}
		}
	}
}

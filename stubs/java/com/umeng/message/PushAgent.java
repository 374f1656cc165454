// Stand-in for the Umeng push SDK's PushAgent: no push service; enable() gives a registration id
// (one per process) to the callback.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private final String registrationId = UUID.randomUUID().toString().replace("-", "");

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (callback != null) {
			callback.onRegistered(registrationId);
		}
	}

	public String getRegistrationId() {
		return registrationId;
	}
}

/*
 * Application class that keeps a static reference to itself and holds the push-notification
 * manager that other code registers.
 */
package com.ixvibex.pos;

import androidx.multidex.MultiDexApplication;

import com.ixvibex.pos.admin.push_notifications.PushNotificationsManager;

public class WaiterApplication extends MultiDexApplication {

	private static WaiterApplication instance;
	private PushNotificationsManager pushNotificationsManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public static WaiterApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// The manager is set from outside and may never be registered, hence the null check before
		// halting it.
		if (pushNotificationsManager != null)
			pushNotificationsManager.halt();
	}

	public PushNotificationsManager getPushNotificationsManager() {
		return pushNotificationsManager;
	}

	public void setPushNotificationsManager(PushNotificationsManager manager) {
		this.pushNotificationsManager = manager;
	}

}

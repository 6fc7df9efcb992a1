/*
 * Keeps the application's list of live activities in step with the Android lifecycle. Each created
 * activity is registered with the application and each destroyed one is removed, while save-state
 * events are only logged and the other callbacks do nothing.
 */
package com.brivanix.zapya.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brivanix.library.common.util.DebugLog;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	final DmApplication application;

	ActivityLifecycleTracker(DmApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Registering at creation keeps the application's list in creation order, which its
		// top-activity lookup relies on.
		application.addActivity(activity);
		DebugLog.info("onActivityCreated", activity.getClass().getName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		DebugLog.info("onActivityDestroyed", activity.getClass().getName());
		// Logging comes before removal; removal matches the activity by identity, not by class.
		application.removeActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		DebugLog.info("onActivitySaveInstanceState", activity.getClass().getName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

}

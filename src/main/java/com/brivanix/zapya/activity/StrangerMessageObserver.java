/*
 * Turns content changes into a what-801 message with false on the activity's handler. It skips the
 * send while one is already queued, so a burst of changes collapses into one update.
 */
package com.brivanix.zapya.activity;

import android.database.ContentObserver;
import android.os.Handler;

class StrangerMessageObserver extends ContentObserver{

	final	StrangerSessionActivity activity;
	StrangerMessageObserver(StrangerSessionActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (!activity.mHandler.hasMessages(801)) {
			activity.mHandler.sendMessage(activity.mHandler.obtainMessage(801, Boolean.valueOf(false)));
		}
	}

}

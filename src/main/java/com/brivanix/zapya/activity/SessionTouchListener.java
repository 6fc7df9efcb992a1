/*
 * Hides its SessionActivity's soft keyboard whenever the message list is touched, returning false
 * so the list still handles the touch.
 */
package com.brivanix.zapya.activity;

import android.view.MotionEvent;
import android.view.View;

class SessionTouchListener implements View.OnTouchListener {

	final SessionActivity activity;

	SessionTouchListener(SessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == activity.mList) {
			activity.hideSoftInput();
		}
		return false;
	}

}

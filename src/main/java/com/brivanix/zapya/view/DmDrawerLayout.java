/*
 * Extends DrawerLayout to remember the last disallow-intercept request from a child. While more
 * than one pointer is down, it lifts that request around each dispatch so that the drawer can
 * still intercept multi-touch gestures.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DmDrawerLayout extends DrawerLayout {

	private boolean mIsDisallowIntercept = false;

	public DmDrawerLayout(Context context) {
		super(context);
	}

	public DmDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DmDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The value is recorded before being passed on, so that dispatchTouchEvent can restore it
	 * after a multi-touch dispatch.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 如果多点触控放开，解除不可拦截限制.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mIsDisallowIntercept = false;
		}
		// The request is cleared only for the duration of this one dispatch and then restored from
		// the stored value. Later single-pointer events in the same gesture therefore still honour
		// the child's request.
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			super.requestDisallowInterceptTouchEvent(false);
			boolean ret = super.dispatchTouchEvent(ev);
			super.requestDisallowInterceptTouchEvent(mIsDisallowIntercept);
			return ret;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}

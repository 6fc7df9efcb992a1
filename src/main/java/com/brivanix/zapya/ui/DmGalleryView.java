/*
 * Replaces the Gallery's fling with one D-pad key press, so each swipe steps the selection by a
 * single item; the fling velocities are ignored.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DmGalleryView extends Gallery {

	public DmGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True when the finger ended to the right of where it started.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
			onKeyDown(keyCode, null);
		
		return true;
	}

}

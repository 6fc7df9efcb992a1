/*
 * Lets the sticky layout take a touch only when the album list is at its very top. That means the
 * first visible position is 0 and its first child starts at or below the list's top edge. A list
 * with no children also counts as at the top.
 */
package com.brivanix.zapya.activity;

import android.view.MotionEvent;
import android.view.View;

import com.brivanix.zapya.view.StickyLayout;

class AlbumStickyTouchListener implements StickyLayout.GiveUpTouchEventListener{
	final AlbumDetailActivity activity;
	AlbumStickyTouchListener(AlbumDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean shouldGiveUpTouchEvent(MotionEvent event) {
        if (activity.listView.getFirstVisiblePosition() == 0) {
            View view = activity.listView.getChildAt(0);
            if (view == null) {
                return true;
            }

            return view.getTop() >= 0;
        }

        return false;
	}
}

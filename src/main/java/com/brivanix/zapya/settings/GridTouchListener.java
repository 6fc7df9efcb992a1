/*
 * Any touch on the chat settings member grid leaves edit mode and redraws it. Returning false lets
 * the grid still handle the touch.
 */
package com.brivanix.zapya.settings;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class GridTouchListener implements View.OnTouchListener {

	final DmChatPreferenceActivity owner;

	GridTouchListener(DmChatPreferenceActivity owner) {
		this.owner = owner;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == owner.mGridView) {
			if (owner.isEditMode) {
				owner.isEditMode = false;
				owner.mAdapter.notifyDataSetChanged();
			}
		}

		return false;
	}

}

/*
 * Keeps the album header in step with the sticky layout's drag. The title shows when the header is
 * expanded and hides when it is collapsed. On each height change the operate layout moves to the
 * new top margin, and its text scales with how far the header extends past the action bar.
 */
package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.zapya.view.StickyLayout;

class AlbumStickyScrollListener implements StickyLayout.DragListener{
	
	final AlbumDetailActivity activity;
	
	AlbumStickyScrollListener(AlbumDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onExpanded(int top) {
		activity.mTitleTextView.setVisibility(View.VISIBLE);
		// Only an invisible operate layout is moved and shown here; a visible one is already kept
		// in place by onHeightChanged.
		if (activity.mOperateLayout.getVisibility() == View.INVISIBLE) {
			activity.mParams.topMargin = top;
			activity.mRootView.updateViewLayout(activity.mOperateLayout, activity.mParams);
			activity.mOperateLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCollapsed() {
		activity.mTitleTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHeightChanged(int delta, int total) {
		
		DmLog.d(AlbumDetailActivity.TAG, "delta : " + delta + " | total " + total);
		int actionBarHeight = activity.mCustomActionBar.getHeight();
		// The scale runs from 0 at the action bar height to 1 at full height. For example, bar
		// 100, total 400 and delta 250 give 150 / 300 = 0.5.
		if (delta >= actionBarHeight) {
			float scale = (float) (delta-actionBarHeight) 
					/ (float) (total-actionBarHeight);
			activity.mOperateLayout.setTextScale(scale);
		} else {
			activity.mOperateLayout.setTextScale(0);
			int status = activity.mTitleTextView.getVisibility();
			// Below the bar height, the title toggles at half the bar height. For example, bar 100
			// hides it at delta 50 or less and shows it above 50. Checking the current visibility
			// avoids repeat calls.
			if (delta <= (actionBarHeight >> 1) && status == View.VISIBLE) {
				activity.mTitleTextView.setVisibility(View.INVISIBLE);
			} else if (delta > (actionBarHeight >> 1) && status == View.INVISIBLE) {
				activity.mTitleTextView.setVisibility(View.VISIBLE);
			}
		}
		activity.mParams.topMargin = delta;
		activity.mRootView.updateViewLayout(activity.mOperateLayout, activity.mParams);
	}

}

/*
 * Passes player card events to the album screen. A play-count change refreshes the list, and in
 * portrait also the player's card. A praise notifies the static album change listener for
 * mAlbumIndex. A collect is logged as an analytics event.
 */
package com.brivanix.zapya.activity;

import android.content.res.Configuration;

import com.brivanix.zapya.callback.CardChangeListener;
import com.umeng.analytics.MobclickAgent;

class AlbumPlayerListener implements CardChangeListener{
	final AlbumDetailActivity activity;
	AlbumPlayerListener(AlbumDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onPlayCountChanged() {
		// The list is refreshed first. The card goes to the player only when the layout reports
		// portrait orientation.
		activity.mAdapter.notifyDataSetChanged();
		if (activity.mPlayerLayout.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			activity.mPlayerLayout.setCard(AlbumDetailActivity.mCard);
		}
	}

	@Override
	public void onPraised() {
		// The static listener may be unset. The null check means a praise with no listener does
		// nothing.
		if (AlbumDetailActivity.mAlbumChangeListener != null) {
			AlbumDetailActivity.mAlbumChangeListener.onSelect(AlbumDetailActivity.mAlbumIndex);
		}
	} 
	
	@Override
	public void onCollected() {
		MobclickAgent.onEvent(activity, "favorCard", "fullScreenPlay");
	}
}

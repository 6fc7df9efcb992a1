package com.brivanix.zapya.activity;

import com.brivanix.zapya.album.listener.VideoPlayerListener;
import com.umeng.analytics.MobclickAgent;

class AlbumPlayerListener implements VideoPlayerListener{
	final AlbumDetailActivity activity;
	AlbumPlayerListener(AlbumDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCardChanged() {
		// The list is refreshed first. The card goes to the player only when the layout reports
		// orientation 1.
		activity.mAdapter.notifyDataSetChanged();
		if (activity.mPlayerLayout.getOrientation() == 1) {
			activity.mPlayerLayout.setCard(AlbumDetailActivity.mCard);
		}
	}

	@Override
	public void onAlbumChanged() {
		// The index is reported through the static listener, which may be unset.
		if (AlbumDetailActivity.mAlbumChangeListener != null) {
			AlbumDetailActivity.mAlbumChangeListener.onAlbumChanged(AlbumDetailActivity.mAlbumIndex);
		}
	} 
	
	@Override
	public void onFavorCard() {
		MobclickAgent.onEvent(activity, "favorCard", "fullScreenPlay");
	}
}

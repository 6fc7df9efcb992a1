/*
 * Updates the album screen after a subscribe or unsubscribe completes. Each callback logs an
 * analytics event even if the screen is gone. While the activity is alive it also sets
 * isSubscribeEnd and sets the album's isSub to 1 or 0. It then swaps the subscribe button drawable
 * and sends the new checked state for mAlbumIndex to the static album change listener, if one is
 * set.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.object.Album;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.SubscribeListener;
import com.umeng.analytics.MobclickAgent;

class AlbumSubscribeListener implements SubscribeListener{
	final AlbumDetailActivity activity;
	final Album album;

	AlbumSubscribeListener(AlbumDetailActivity activity, Album album) {
		this.activity = activity;
		this.album = album;
	}
	@Override
	public void onSubscribed() {
		MobclickAgent.onEvent(activity, "subscribeAlbum", "albumDetailList");
		if (!activity.mDestroyed) {
			activity.isSubscribeEnd = true;
			album.isSub = 1;
			activity.mOperateLayout.setSubscribeButton(R.drawable.dis_subscribe_btn_selector);
			if (AlbumDetailActivity.mAlbumChangeListener != null) {
				AlbumDetailActivity.mAlbumChangeListener.onSelectChecked(AlbumDetailActivity.mAlbumIndex, true);
			}
		}
	}

	@Override
	public void onUnsubscribed() {
        MobclickAgent.onEvent(activity, "unSubscribeAlbum", "albumDetailList");
		if (!activity.mDestroyed) {
			activity.isSubscribeEnd = true;
			album.isSub = 0;
			activity.mOperateLayout.setSubscribeButton(R.drawable.subscribe_btn_selector);
			if (AlbumDetailActivity.mAlbumChangeListener != null) {
				AlbumDetailActivity.mAlbumChangeListener.onSelectChecked(AlbumDetailActivity.mAlbumIndex, false);
			}
		}
	}
}

/*
 * Ties the chat room avatar to the message pop. When a message is shown, the sender image is
 * loaded from message.uniqueKey and code 259 is scheduled one second later. On dismiss the avatar
 * is hidden again.
 */
package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.message.DmMessage;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.view.AlbumMsgPop;
import com.nostra13.universalimageloader.core.ImageLoader;

class AlbumMsgPopListener implements AlbumMsgPop.DismissCallback{
	final AlbumDetailActivity activity;

	AlbumMsgPopListener(AlbumDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(DmMessage message) {
		// The avatar becomes visible only through AlbumMessageHandler's 259 case, so it appears
		// one second after the image load starts.
		activity.roomMsgHandler.sendEmptyMessageDelayed(259, 1000);
		ImageLoader.getInstance().displayImage(message.uniqueKey, activity.chatRoomAvatar, DmApplication.instance.profileOptions);
	}

	@Override
	public void onDismiss() {
		ImageLoader.getInstance().displayImage("", activity.chatRoomAvatar, DmApplication.instance.profileOptions);
		activity.chatRoomAvatar.setVisibility(View.INVISIBLE);
	}

}

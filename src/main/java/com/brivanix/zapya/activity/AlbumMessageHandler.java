/*
 * Album screen handler for two codes. Code 257 shows a received DmMessage in the message pop, with
 * its body as the title. Code 259 makes the chat room avatar visible.
 */
package com.brivanix.zapya.activity;

import android.content.res.Configuration;
import android.os.Message;
import android.view.View;

import com.brivanix.library.message.DmMessage;
import com.brivanix.zapya.base.WeakHandler;

class AlbumMessageHandler extends WeakHandler<AlbumDetailActivity> {
	final AlbumDetailActivity activity;

	AlbumMessageHandler(AlbumDetailActivity activity, AlbumDetailActivity ref) {
		super(ref);
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		// When get() returns null, the message is dropped before any activity field is used.
		if (get() == null)
			return;
		switch (msg.what) {
		case 257:
			// While paused or in landscape, the message is discarded rather than shown later.
			if (activity.mPaused || activity.mPlayerLayout.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				break;
			}
			DmMessage message = (DmMessage) msg.obj;
			activity.msgPop.setTitle(message.body);
			activity.msgPop.show(message);
			break;
		// AlbumMsgPopListener.onShow sends this code one second after a pop appears. The case
		// falls through to default, which only breaks.
		case 259:
			activity.chatRoomAvatar.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}
}

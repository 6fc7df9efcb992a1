package com.brivanix.zapya.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The site name in a feed's detail line opens that video site.
 */
class ShuoshuClickListener extends ClickableSpan {
	final FeedDetailActivity activity;
	final int mediaId;

	ShuoshuClickListener(FeedDetailActivity activity, int mediaId) {
		this.activity = activity;
		this.mediaId = mediaId;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(activity, VideoWebViewActivity.class);
		intent.putExtra("id", String.valueOf(mediaId));
		activity.startActivity(intent);
	}
}

package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * The feed's file was queued for download: the detail is drawn again with the new counts.
 */
class FeedDownloadCallback implements ResultListener {
	final FeedDetailActivity activity;

	FeedDownloadCallback(FeedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		if (!activity.isFinishing()) {
			activity.bindView();
		}
	}

	@Override
	public void onFailure() {
		activity.toast(R.string.operate_fail);
	}
}

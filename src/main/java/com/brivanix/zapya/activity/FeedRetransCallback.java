package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * The feed was passed on to the user's followers: the detail is drawn again with the new counts.
 */
class FeedRetransCallback implements ResultListener {
	final FeedDetailActivity activity;

	FeedRetransCallback(FeedDetailActivity activity) {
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

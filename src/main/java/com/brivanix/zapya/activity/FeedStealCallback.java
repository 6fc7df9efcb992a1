package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * The feed was taken into the user's own shares: the detail is drawn again, with the steals left.
 */
class FeedStealCallback implements ResultListener {
	final FeedDetailActivity activity;

	FeedStealCallback(FeedDetailActivity activity) {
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

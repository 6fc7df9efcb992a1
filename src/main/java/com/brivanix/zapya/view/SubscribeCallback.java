package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.ResultListener;

/**
 * Applies a finished subscribe or unsubscribe to a fans list item. Relations: 0 none, 1 this user
 * follows, 2 followed by the other, 3 both. A follow that held (1 or 3) was just ended, any other
 * was just made.
 */
class SubscribeCallback implements ResultListener {
	private final ItemProfileFansView view;

	SubscribeCallback(ItemProfileFansView view) {
		this.view = view;
	}

	@Override
	public void onSuccess() {
		int relation = view.mFans.relation;
		boolean wasSubscribed = relation == 1 || relation == 3;
		if (wasSubscribed) {
			view.mFans.relation = relation == 3 ? 2 : 0;
		} else {
			view.mFans.relation = relation == 2 ? 3 : 1;
		}
		view.updateAfterSub(!wasSubscribed);
	}

	/**
	 * Nothing changed; the request's handler has told the user.
	 */
	@Override
	public void onFailure() {
	}
}

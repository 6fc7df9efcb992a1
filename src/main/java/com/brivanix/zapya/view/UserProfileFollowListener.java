package com.brivanix.zapya.view;

import com.brivanix.zapya.callback.ResultListener;

/**
 * A follow or unfollow from the profile header: once it is done the relation button shows the
 * new state.
 */
class UserProfileFollowListener implements ResultListener {
	private final UserProfileView view;

	UserProfileFollowListener(UserProfileView view) {
		this.view = view;
	}

	@Override
	public void onSuccess() {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.updateRelationButton();
			}
		});
	}

	/**
	 * The relation is unchanged; the task has told the user.
	 */
	@Override
	public void onFailure() {
	}
}

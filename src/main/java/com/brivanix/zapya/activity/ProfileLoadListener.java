package com.brivanix.zapya.activity;

import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.google.volley.VolleyError;

/**
 * Shows the profile of the user page once it is loaded; a failed load leaves the user id as the
 * title.
 */
class ProfileLoadListener implements DataCallback<DmProfile> {
	private final UserProfileActivity activity;

	ProfileLoadListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final DmProfile result, String url, boolean isSoftError) {
		if (result == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.mProfile = result;
				activity.setUserInfo();
			}
		});
	}

	@Override
	public void onError(String url, VolleyError error) {
	}
}

package com.brivanix.zapya.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;

/**
 * Shows the privilege badge when the other user is verified: the profile kept for the user
 * carries a verification text.
 */
class CheckVipTask extends AsyncTask<Void, Void, Boolean> {
	private final ShowOtherProfileActivity activity;

	CheckVipTask(ShowOtherProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (activity.mUserId == null) {
			return false;
		}
		DmProfileV2 profile = ProfileManager.getInstance().getProfile(activity.mUserId);
		return profile != null && !TextUtils.isEmpty(profile.getVerifyInfo());
	}

	@Override
	protected void onPostExecute(Boolean verified) {
		if (verified && !activity.isFinishing()) {
			activity.layoutPrivilege();
		}
	}
}

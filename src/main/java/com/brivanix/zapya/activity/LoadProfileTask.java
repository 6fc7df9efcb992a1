package com.brivanix.zapya.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;

/**
 * Loads the other user's profile from the server (the copy kept on the device when the server
 * can't be reached) and its first avatar, then shows them.
 */
class LoadProfileTask extends AsyncTask<Void, Void, DmProfileV2> {
	private final ShowOtherProfileActivity activity;

	LoadProfileTask(ShowOtherProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected DmProfileV2 doInBackground(Void... params) {
		ProfileManager manager = ProfileManager.getInstance();
		DmProfileV2 profile = manager.loadProfile(activity.mUserId);
		if (profile == null) {
			profile = manager.getProfile(activity.mUserId);
		}
		if (profile != null && profile.getAvatarCount() > 0) {
			String path = AvatarFileManager.getInstance().getFilePath(profile.getAvatar(0), true);
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				activity.avatarBm = bitmap;
			}
		}
		return profile;
	}

	@Override
	protected void onPostExecute(DmProfileV2 profile) {
		if (activity.isFinishing()) {
			return;
		}
		activity.profile = profile;
		activity.initAvatarCount(profile);
		activity.layoutProfileInfo(profile);
	}
}

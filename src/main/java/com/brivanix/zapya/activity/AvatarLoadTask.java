package com.brivanix.zapya.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;

/**
 * Shows the profile's first avatar on the detail page, fetching its file when it is not on the
 * device yet.
 */
class AvatarLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final UserProfileDetailActivity activity;
	private final DmProfileV2 profile;

	AvatarLoadTask(UserProfileDetailActivity activity, DmProfileV2 profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		String path = AvatarFileManager.getInstance().getFilePath(profile.getAvatar(0), true);
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && !activity.isFinishing() && activity.avatarView != null) {
			activity.avatarView.setImageBitmap(bitmap);
		}
	}
}

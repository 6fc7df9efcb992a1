package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The avatar source dialog of the profile screens: item 0 picks a picture from the gallery
 * (answered as PHOTO_ZOOM, 2), item 1 takes one with the camera into the screen's graph file
 * (answered as PHOTO_GRAPH, 1). The screen crops the result in onActivityResult.
 */
class AvatarSourceListener implements DialogInterface.OnClickListener {
	static final int PHOTO_GRAPH = 1;
	static final int PHOTO_ZOOM = 2;

	private final Activity activity;
	private final String graphPath;

	AvatarSourceListener(UserBaseProfileActivity activity) {
		this.activity = activity;
		this.graphPath = activity.getGraphPath();
	}

	AvatarSourceListener(UserProfileBaseActivity activity) {
		this.activity = activity;
		this.graphPath = activity.getGraphPath();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, PHOTO_ZOOM);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(graphPath)));
			activity.startActivityForResult(intent, PHOTO_GRAPH);
		}
	}
}

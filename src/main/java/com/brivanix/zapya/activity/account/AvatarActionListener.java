package com.brivanix.zapya.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.util.CommonUtils;

import java.io.File;

/**
 * The avatar source chosen in the list: 0 takes a photo into temp.jpg (PHOTO_GRAPH), 1 picks an
 * image from the gallery (PHOTO_ZOOM); both go on to the crop.
 */
class AvatarActionListener implements CommonUtils.ItemSelectListener {
    final UserDetailEditActivity activity;

    AvatarActionListener(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(Integer index) {
        if (index == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageManager2.getCacheFile("temp.jpg"))));
            activity.startActivityForResult(intent, UserDetailEditActivity.PHOTO_GRAPH);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(UserDetailEditActivity.IMAGE_UNSPECIFIED);
            activity.startActivityForResult(intent, UserDetailEditActivity.PHOTO_ZOOM);
        }
    }
}

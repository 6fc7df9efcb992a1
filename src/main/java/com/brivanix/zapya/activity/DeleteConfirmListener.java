package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.library.user.UserInfo2;
import com.brivanix.zapya.R;

import java.io.File;

/**
 * Confirms a delete: on the picture gallery it deletes the shown picture file and closes the
 * gallery; on the wish list it deletes the wish.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final File file;
    final UserInfo2 wish;

    DeleteConfirmListener(DmImgGalleryActivity activity, File file) {
        this.activity = activity;
        this.file = file;
        this.wish = null;
    }

    DeleteConfirmListener(WishListActivity activity, UserInfo2 wish) {
        this.activity = activity;
        this.file = null;
        this.wish = wish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity instanceof WishListActivity) {
            ((WishListActivity) activity).delete(wish);
            return;
        }
        DmImgGalleryActivity gallery = (DmImgGalleryActivity) activity;
        if (file.exists() && file.delete()) {
            gallery.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            gallery.toast(String.format(gallery.getString(R.string.dm_data_delete_success), file.getName()));
            gallery.finish();
        }
    }
}

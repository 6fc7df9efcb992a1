package com.brivanix.zapya.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.brivanix.zapya.R;

import java.io.File;

/**
 * Confirms the rename of the gallery's current picture: the typed name plus the kept extension
 * becomes the file's new name in the same folder.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {

    final DmImgGalleryActivity activity;
    final String oldName;
    final String extension;
    final File file;

    RenameConfirmListener(DmImgGalleryActivity activity, String oldName, String extension, File file) {
        this.activity = activity;
        this.oldName = oldName;
        this.extension = extension;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = ((EditText) activity.renameView.findViewById(R.id.rename_edit)).getText().toString();
        if (newName.trim().length() == 0) {
            activity.toast(R.string.dm_toast_emptyname);
            return;
        }
        if (newName.equals(oldName)) {
            return;
        }
        File newFile = new File(file.getParentFile(), newName + extension);
        if (newFile.exists()) {
            activity.toast(R.string.dm_toast_fileexist);
            return;
        }
        if (file.renameTo(newFile)) {
            activity.pathlist.set(activity.mIndex, newFile.getAbsolutePath());
            activity.namelist.set(activity.mIndex, newFile.getName());
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
            activity.toast(R.string.dm_toast_rename_done);
        }
    }
}

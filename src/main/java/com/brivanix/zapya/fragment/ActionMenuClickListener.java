/*
 * Handles a tap on one of the avatar popup's buttons. It closes the popup, then starts either a
 * camera capture that writes to the cache file temp.jpg (request 1) or a gallery pick (request 2),
 * and both results return to the fragment's onActivityResult.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;

import java.io.File;

class ActionMenuClickListener implements View.OnClickListener {

    /**
     * 所属Fragment.
     */
    private final MyPageFragment fragment;

    ActionMenuClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // menuWindow is set by the fragment when it shows the popup, so it exists by the time a
        // popup button can be tapped.
        fragment.menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.btn_take_photo:
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The same cache name is read back in onActivityResult when request 1 returns.
                File takePhotoTempFile = new File(StorageManager2
                        .getCacheFile("temp.jpg"));
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(takePhotoTempFile));
                // When no installed app can handle the intent, a toast is shown instead, because
                // starting it would throw ActivityNotFoundException.
                if (takePhotoIntent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
                    Toast.makeText(fragment.getActivity(), R.string.cannot_take_by_camer,
                            Toast.LENGTH_SHORT).show();
                } else {
                    fragment.startActivityForResult(takePhotoIntent, 1);
                }

                break;
            case R.id.btn_pick_photo:
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, null);
                // The null data passed to the constructor is replaced here, so the picker browses
                // the external images collection, limited to image types.
                pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                if (pickPhotoIntent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
                    Toast.makeText(fragment.getActivity(),
                            R.string.cannot_browse_picture, Toast.LENGTH_SHORT).show();
                } else {
                    fragment.startActivityForResult(pickPhotoIntent, 2);
                }
                break;
        }
    }
}

/*
 * Handles taps on rows of a DialogAlbumList by reading and updating that dialog's package-visible
 * fields. What a tap does depends on the dialog's list mode: in mode 0 it plays the item, and in
 * mode 1 it toggles download selection.
 */
package com.brivanix.zapya.view;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.MediaUtils;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final DialogAlbumList dialog;

    AlbumItemClickListener(DialogAlbumList dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        // Mode 0 is playback. A network error leaves the tap with no effect.
        if (dialog.mListMode == 0) {
            if (!MediaUtils.checkNetworkError(dialog.mContext)) {
                dialog.mAdapter.setPlayPos(pos);
                Handler handle = new Handler();
                // Posts an ActionDoneRunnable to run 300 ms later on this thread's looper.
                handle.postDelayed(new ActionDoneRunnable(this), 300);
                dialog.mAdapter.setPlayPos(pos);
                // Raises the row's play count before the refresh so the list shows the new count.
                dialog.mAdapter.getItem(pos).videoPlayNum++;
                dialog.mAdapter.notifyDataSetChanged();
                dialog.mActionDone.onItemSelected(dialog.mAdapter.getItem(pos), pos);
            }
        } else if (dialog.mListMode == 1) {
            // Mode 1 is download selection. Rows already downloaded only show a toast and cannot
            // be selected.
            if (dialog.mAdapter.hasDownload(pos)) {
                ToastUtil.show(R.string.has_downloaded);
            } else {
                dialog.mAdapter.changeSelectPosition(pos);
                // Shows the new selected count in the download button. The select-all box is
                // ticked only when every row is selected.
                dialog.downloadSeleceVideos.setText(String.format(dialog.downloadString, dialog.mAdapter.getSelectSize()));
                dialog.checkBox.setChecked(dialog.mAdapter.isSelectAll());
            }
        }
    }
}

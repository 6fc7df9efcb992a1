/*
 * Handler for the album download screen. A what-1 message attaches the adapter to the list and
 * hides the progress bar. Any other message is ignored.
 */
package com.brivanix.zapya.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AlbumDownloadHandler extends Handler {
    final AlbumDownloadActivity activity;

    AlbumDownloadHandler(AlbumDownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.listView.setAdapter(activity.adapter);
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

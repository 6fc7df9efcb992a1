/*
 * Builds the activity's download adapter from the cards held in CardManager, then sends the
 * activity's handler an empty message with code 1 once the adapter is filled.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.adapter.AlbumDownloadAdapter;
import com.brivanix.library.account.CardManager;

class AlbumDownloadInitTask implements Runnable {
    final AlbumDownloadActivity activity;

    AlbumDownloadInitTask(AlbumDownloadActivity albumdownloadactivity) {
        activity = albumdownloadactivity;
    }

    @Override
    public void run() {
        activity.adapter = new AlbumDownloadAdapter(activity);
        activity.adapter.addData(CardManager.INSTANCE.getCards());
        activity.handler.sendEmptyMessage(1);
    }
}

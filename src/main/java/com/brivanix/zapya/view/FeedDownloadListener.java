package com.brivanix.zapya.view;

import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;

/**
 * The card's file was queued for download: the user is told, and the card's owner hears of it.
 */
class FeedDownloadListener implements ResultListener {
    static final int ACTION_DOWNLOAD = 3;

    final FeedCard card;

    FeedDownloadListener(FeedCard card) {
        this.card = card;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(card.getContext(), R.string.has_added_to_download_queue, Toast.LENGTH_SHORT).show();
        if (card.callback != null) {
            card.callback.onDoActionSuccess(card, ACTION_DOWNLOAD);
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(card.getContext(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
    }
}

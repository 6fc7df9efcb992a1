/*
 * Requests the current album's chats newer than lastestDate, with parseListener handling the
 * results. A lastestDate of 0 is first replaced by the latest stored create time for the album.
 * Without an album it does nothing.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.chat.ChatHelper;

class AlbumLatestDateLoader implements Runnable{
    final AlbumDetailActivity activity;
    AlbumLatestDateLoader(AlbumDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.mAlbum == null) {
            return;
        }
        if (activity.lastestDate == 0) {
            activity.lastestDate = ChatHelper.getLatestCreateAt(""+activity.mAlbum.id);
        }
        ChatHelper.loadNewChats(""+activity.mAlbum.id, activity.lastestDate, 2, activity.parseListener, null);
    }
}

/*
 * Takes one chat message from the lastestMsgs queue and sends it to the room handler as a what-257
 * message. AlbumMessageHandler then shows it in the message pop.
 */
package com.brivanix.zapya.activity;

import android.content.res.Configuration;
import android.os.Message;

import com.brivanix.library.message.DmMessage;

class AlbumMessageDispatcher implements Runnable{
    final AlbumDetailActivity activity;

    AlbumMessageDispatcher(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While paused or in landscape nothing is taken, so messages stay queued.
        if (activity.mPaused || activity.mPlayerLayout.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        try {
            // take() can wait for a message. An interruption while waiting ends the run without
            // sending anything.
            DmMessage msg = activity.lastestMsgs.take();
            Message msgMessage = new Message();
            msgMessage.what = 257;
            msgMessage.obj = msg;
            activity.roomMsgHandler.sendMessage(msgMessage);
        } catch (InterruptedException e) {
        }
    }
}

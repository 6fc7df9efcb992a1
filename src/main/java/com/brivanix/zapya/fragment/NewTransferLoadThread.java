package com.brivanix.zapya.fragment;

import android.content.Context;
import android.database.Cursor;

import com.brivanix.library.common.transfer.TransferContract;

/**
 * Finds, off the main thread, the peer of the latest finished transfer and hands it to the page's
 * handler; with no finished transfer the line goes back to its default.
 */
class NewTransferLoadThread extends Thread {

    final MyPageFragment fragment;

    NewTransferLoadThread(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        String nick = null;
        Cursor c = context.getContentResolver().query(TransferContract.CONTENT_URI, new String[] { "nick" },
                "status!=?", new String[] { String.valueOf(TransferLoadThread.STATUS_WAITING) }, "date DESC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    nick = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        if (nick == null) {
            fragment.mHandler.sendEmptyMessage(MessageHandler.UPDATE_DEFAULT_TRANSFER);
        } else {
            fragment.newCompleteTransfer = nick;
            fragment.mHandler.sendEmptyMessage(MessageHandler.UPDATE_NEW_TRANSFER);
        }
    }
}

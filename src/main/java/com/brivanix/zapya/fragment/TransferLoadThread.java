package com.brivanix.zapya.fragment;

import android.content.Context;
import android.database.Cursor;

import com.brivanix.library.common.transfer.TransferContract;

/**
 * Counts the transfers still waiting (status 9) off the main thread and hands the count to the
 * page's handler.
 */
class TransferLoadThread extends Thread {

    static final int STATUS_WAITING = 9;

    final MyPageFragment fragment;

    TransferLoadThread(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        int count = 0;
        Cursor c = context.getContentResolver().query(TransferContract.CONTENT_URI, new String[] { "_id" },
                "status=?", new String[] { String.valueOf(STATUS_WAITING) }, null);
        if (c != null) {
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        }
        fragment.noCompleteTransfer = count;
        fragment.mHandler.sendEmptyMessage(MessageHandler.UPDATE_TRANSFER);
    }
}

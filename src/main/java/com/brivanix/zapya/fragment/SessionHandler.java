package com.brivanix.zapya.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the session screen's queued work on the main thread: RELOAD starts a LoadMessagesTask,
 * with msg.obj saying whether it is a pull refresh, and MARKREAD marks the shown messages read.
 */
final class SessionHandler extends Handler {
    /**
     * The values of SessionFragment.RELOAD and SessionFragment.MARKREAD.
     */
    private static final int RELOAD = 801;
    private static final int MARKREAD = 802;

    final SessionFragment fragment;

    SessionHandler(SessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case RELOAD:
                if (!fragment.isAdded() || !fragment.mIsInited) {
                    return;
                }
                // A running load is replaced by the new one.
                if (fragment.mLoaderTask != null) {
                    fragment.mLoaderTask.cancel(false);
                }
                boolean refresh = msg.obj instanceof Boolean && (Boolean) msg.obj;
                fragment.mLoaderTask = fragment.new LoadMessagesTask();
                fragment.mLoaderTask.execute(new Boolean[]{refresh, fragment.mIsFirstLoad});
                fragment.mIsFirstLoad = false;
                break;
            case MARKREAD:
                if (fragment.autoMarkAsRead()) {
                    synchronized (fragment.lock) {
                        fragment.mHasUnReadMessage = false;
                    }
                    new Thread(fragment.new MarkAsReadRunnable()).start();
                }
                break;
            default:
                break;
        }
    }
}

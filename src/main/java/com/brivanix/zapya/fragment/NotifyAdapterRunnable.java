/*
 * Runs on the UI thread and notifies the fragment's adapter, reached through the receiver, that
 * its data changed.
 */
package com.brivanix.zapya.fragment;

final class NotifyAdapterRunnable implements Runnable {

    NotifyAdapterRunnable(MessageBoxReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.fragment.mAdapter.notifyDataSetChanged();
    }

    final MessageBoxReceiver receiver;
}

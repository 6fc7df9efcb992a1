/*
 * Receiver that refreshes the message list. On any broadcast, if the fragment's adapter exists, it
 * posts a NotifyAdapterRunnable to the activity's UI thread.
 */
package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageBoxReceiver extends BroadcastReceiver {

    MessageBoxReceiver(MessageBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.mAdapter != null)
            fragment.getActivity().runOnUiThread(new NotifyAdapterRunnable(this));
    }

    final MessageBoxFragment fragment;
}

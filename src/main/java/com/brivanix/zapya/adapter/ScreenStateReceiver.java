package com.brivanix.zapya.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the home list's timed updates while the screen is off and redraws it when it comes on.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    final HomeListAdapter adapter;

    ScreenStateReceiver(HomeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            adapter.setShowing(false);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            adapter.setShowing(true);
        }
    }
}

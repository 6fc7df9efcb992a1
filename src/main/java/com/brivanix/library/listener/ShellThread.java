/*
 * Runs one command off the calling thread. run builds a fresh Tracker for the stored Context and
 * calls parse with the command, an empty string, the force flag and a logging ShellOutputListener.
 * Exceptions are only printed, so the code that started the thread never learns of them.
 */
package com.brivanix.library.listener;

import android.content.Context;
import android.util.Log;

final class ShellThread extends Thread {
    final Context context;
    final String command;
    final boolean force;

    ShellThread(Context context, String command, boolean force) {
        this.context = context;
        this.command = command;
        this.force = force;
    }

    public void run() {
        try {
            Log.e("Marlow", "test start");
            Tracker tracker = new Tracker(context);
            ListenerHost.OutputListener outListener = new ShellOutputListener(this);
            tracker.parse(command, "", force, outListener);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}

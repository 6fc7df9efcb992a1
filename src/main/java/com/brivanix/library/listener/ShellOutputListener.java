/*
 * Output listener used by ShellThread that only logs. Each output line and the exit code are
 * written to the Android error log under a fixed tag, and progress is ignored.
 */
package com.brivanix.library.listener;

import android.util.Log;

class ShellOutputListener implements ListenerHost.OutputListener {
    final ShellThread owner;

    ShellOutputListener(ShellThread owner) {
        this.owner = owner;
    }

    public void onOutput(final String line) {
        Log.e("Marlow", "shell:" + line);
    }

    public void onExit(final int exitCode) {
        Log.e("Marlow", "concat non-zero exit: " + exitCode);
    }

    @Override
    public void onProgress(float percent) {

    }
}

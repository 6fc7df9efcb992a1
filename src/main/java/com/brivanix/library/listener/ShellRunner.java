/*
 * Starts the command on a new ShellThread and returns at once, without waiting for it or seeing
 * its result. The noProgress flag is passed through as the thread's force flag.
 */
package com.brivanix.library.listener;

import android.content.Context;

public class ShellRunner {
    public static void runCommand(String cmd, boolean noProgress, Context context) throws Exception {
        ShellThread shellThread = new ShellThread(context, cmd, noProgress);
        shellThread.start();
    }
}

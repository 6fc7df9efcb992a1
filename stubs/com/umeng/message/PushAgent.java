/*
 * Stand-in for the Umeng push SDK agent. No push service is registered with, so no message ever
 * arrives.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void setDebugMode(boolean debug) {
    }
}

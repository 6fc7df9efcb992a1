package com.brivanix.zapya.callback;

public interface ShutdownListener {

    /**
     * A single callback for shutdown, taking no arguments.
     */
    void onShutdown();
}

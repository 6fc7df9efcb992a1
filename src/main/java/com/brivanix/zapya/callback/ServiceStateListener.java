package com.brivanix.zapya.callback;

/**
 * Called when the service starts and when it stops.
 */
public interface ServiceStateListener {

    void onStart();

    void onStop();
}

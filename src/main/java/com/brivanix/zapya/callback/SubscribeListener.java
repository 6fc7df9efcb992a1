package com.brivanix.zapya.callback;

/**
 * Result of an album subscription change: onStart when the album was subscribed, onStop when it
 * was unsubscribed.
 */
public interface SubscribeListener {

    void onStart();

    void onStop();
}

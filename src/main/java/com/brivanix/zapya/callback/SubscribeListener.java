package com.brivanix.zapya.callback;

/**
 * Result of an album subscription change: onSubscribed when the album was subscribed,
 * onUnsubscribed when it was unsubscribed.
 */
public interface SubscribeListener {

    void onSubscribed();

    void onUnsubscribed();
}

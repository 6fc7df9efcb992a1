package com.brivanix.zapya.callback;

/**
 * Result of a collect request: onCollected when the video was collected, onUncollected when it was
 * removed from the collection.
 */
public interface CollectListener {

    void onCollected();

    void onUncollected();

}

package com.brivanix.zapya.callback;

/**
 * Result of a collect request: onProgress when the video was collected, onComplete when it was
 * removed from the collection.
 */
public interface CollectListener {

    void onProgress();

    void onComplete();

}

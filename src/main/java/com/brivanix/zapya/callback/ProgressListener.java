package com.brivanix.zapya.callback;

/**
 * onProgress carries no value, so the current progress has to be read elsewhere.
 */
public interface ProgressListener {

    void onProgress();

    void onComplete();

}

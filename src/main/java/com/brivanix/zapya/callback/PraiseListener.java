package com.brivanix.zapya.callback;

/**
 * Result of a praise: onPraised when the praise was counted, onAlreadyPraised when the video was
 * praised already.
 */
public interface PraiseListener {

    void onPraised();

    void onAlreadyPraised();
}

package com.brivanix.zapya.callback;

/**
 * Result of a praise: onOpen when the praise was counted, onClose when the video was praised
 * already.
 */
public interface PraiseListener {

    void onOpen();

    void onClose();
}

package com.brivanix.zapya.callback;

public interface CardChangeListener {

    /**
     * Told of changes to a card in the player: onPlayCountChanged after its play count went up,
     * onPraised after a praise, onCollected after a collect.
     */
    void onPlayCountChanged();

    void onPraised();

    void onCollected();
}

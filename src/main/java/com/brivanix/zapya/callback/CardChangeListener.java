package com.brivanix.zapya.callback;

public interface CardChangeListener {

    /**
     * Told of changes to a card in the player: onInit after its play count went up, onUpdate
     * after a praise, onRelease after a collect.
     */
    void onInit();

    void onUpdate();

    void onRelease();
}

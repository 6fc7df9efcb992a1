package com.brivanix.zapya.callback;

public interface ActionListener {

    /**
     * Mirrors pause and resume events.
     */
    void onPause();

    void onResume();
}

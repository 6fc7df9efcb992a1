package com.brivanix.zapya.callback;

public interface LifecycleListener {

    /**
     * Called for the init, update and release stages, in that naming.
     */
    void onInit();

    void onUpdate();

    void onRelease();
}

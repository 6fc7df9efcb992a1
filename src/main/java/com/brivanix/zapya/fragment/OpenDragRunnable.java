/*
 * Opens the profile fragment's drag layout when run and keeps no other state.
 */
package com.brivanix.zapya.fragment;

class OpenDragRunnable implements Runnable {

    final ProfileFragment fragment;

    OpenDragRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dragLayout.open();
    }
}

/*
 * Runnable posted by HeaderAnimThread that applies one precomputed height to that thread's
 * StickyLayout header on the layout's UI thread.
 */
package com.brivanix.zapya.view;

class HeaderHeightUpdater implements Runnable {

    final HeaderAnimThread animThread;
    final int height;

    HeaderHeightUpdater(HeaderAnimThread animThread, int height) {
        this.animThread = animThread;
        this.height = height;
    }

    @Override
    public void run() {
        animThread.layout.setHeaderHeight(height);
    }
}

package com.brivanix.zapya.ui;

/**
 * Scrolls the sunshine, wider than the screen, so that its middle is in view.
 */
class ScrollToCenterTask implements Runnable {
    final GainsPlusDialog dialog;
    final int offset;

    ScrollToCenterTask(GainsPlusDialog dialog, int offset) {
        this.dialog = dialog;
        this.offset = offset;
    }

    @Override
    public void run() {
        dialog.vg.scrollTo(offset, 0);
    }
}

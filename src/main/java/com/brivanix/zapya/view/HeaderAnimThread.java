/*
 * Animates a StickyLayout header's height in fixed steps from a worker thread. Each height is
 * posted to the layout's thread, with a 10 ms sleep between steps.
 */
package com.brivanix.zapya.view;

class HeaderAnimThread extends Thread {

    final StickyLayout layout;
    final int steps;
    final int targetHeight;
    final int startHeight;
    final float stepDelta;
    final boolean keepOriginalHeader;

    HeaderAnimThread(StickyLayout layout, String threadName, int steps, int targetHeight, int startHeight, float stepDelta, boolean keepOriginalHeader) {
        super(threadName);
        this.layout = layout;

        this.steps = steps;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        this.stepDelta = stepDelta;
        this.keepOriginalHeader = keepOriginalHeader;
    }

    @Override
    public void run() {
        for (int i = 0; i < steps; i++) {
            int curHeight;
            // The last step uses targetHeight exactly, so rounding in stepDelta cannot leave the
            // header short. With startHeight 0, stepDelta 33.3 and 4 steps, the heights are 0, 33,
            // 66, then the target.
            if (i == steps - 1) {
                curHeight = targetHeight;
            } else {
                curHeight = (int) (startHeight + i * stepDelta);
            }

            layout.post(new HeaderHeightUpdater(this, curHeight));
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // setOriginalHeaderHeight is called directly from this thread, not posted.
        if (keepOriginalHeader) {
            layout.setOriginalHeaderHeight(targetHeight);
        }
    }
}

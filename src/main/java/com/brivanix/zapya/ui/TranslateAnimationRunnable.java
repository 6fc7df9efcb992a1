package com.brivanix.zapya.ui;

/**
 * One step of DmFlowImageView's timed pan: moves the picture by the part of deltaY (and of the x
 * share, slope times y) due by now, and posts itself again until DURATION_MS is over.
 */
class TranslateAnimationRunnable implements Runnable {

    static final float DURATION_MS = 300F;

    final DmFlowImageView view;
    final float deltaY;
    final long startTime;
    final float slope;

    TranslateAnimationRunnable(DmFlowImageView view, float deltaY, long startTime, float slope) {
        this.view = view;
        this.deltaY = deltaY;
        this.startTime = startTime;
        this.slope = slope;
    }

    @Override
    public void run() {
        float currentMs = Math.min(DURATION_MS, System.currentTimeMillis() - startTime);
        // view._dy holds the part already moved, reset to 0 when the pan starts.
        float dy = deltaY * currentMs / DURATION_MS;
        view.postTranslate(slope * (dy - view._dy), dy - view._dy);
        view._dy = dy;
        if (currentMs < DURATION_MS) {
            view.mHandler.post(this);
        }
    }
}

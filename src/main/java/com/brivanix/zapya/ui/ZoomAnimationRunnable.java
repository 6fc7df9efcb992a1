package com.brivanix.zapya.ui;

/**
 * One step of DmFlowImageView's timed zoom: sets the scale reached by now and posts itself again
 * until the duration is over.
 */
class ZoomAnimationRunnable implements Runnable {

    final DmFlowImageView view;
    final float durationMs;
    final long startTime;
    final float oldScale;
    final float incrementPerMs;
    final float centerX;
    final float centerY;

    ZoomAnimationRunnable(DmFlowImageView view, float durationMs, long startTime, float oldScale,
            float incrementPerMs, float centerX, float centerY) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.oldScale = oldScale;
        this.incrementPerMs = incrementPerMs;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
        view.zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
        if (currentMs < durationMs) {
            view.mHandler.post(this);
        }
    }
}

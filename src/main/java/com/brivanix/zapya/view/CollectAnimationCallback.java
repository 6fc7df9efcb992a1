/*
 * Waits 700 ms after the collect-success animation ends, then starts the fade-out step.
 */
package com.brivanix.zapya.view;

import android.os.Handler;

import com.brivanix.zapya.util.AnimationHelper;

class CollectAnimationCallback implements AnimationHelper.AnimationEndListener {

    final RecommendCollectCallback outer;

    CollectAnimationCallback(RecommendCollectCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd() {
        // new Handler() binds to the calling thread's Looper, so the fade-out runs on that same
        // thread.
        new Handler().postDelayed(new FadeOutRunnable(this), 700);
    }
}

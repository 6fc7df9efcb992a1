/*
 * Fades the collect-success view from opaque to invisible over 500 ms, then passes control to
 * HideTipCallback to remove it.
 */
package com.brivanix.zapya.view;

import android.view.animation.AlphaAnimation;

import com.brivanix.zapya.util.AnimationHelper;

class FadeOutRunnable implements Runnable {

    final CollectAnimationCallback outer;

    FadeOutRunnable(CollectAnimationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        AlphaAnimation animation = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 500, new HideTipCallback(this));
        // Reached through two outer links, CollectAnimationCallback then RecommendCollectCallback,
        // whose view owns collectSuccessView.
        outer.outer.view.collectSuccessView.startAnimation(animation);
    }
}

/*
 * Hides the collect-success view once its fade-out finishes, so the transparent view no longer
 * takes up space in the layout.
 */
package com.brivanix.zapya.view;

import android.view.View;

import com.brivanix.zapya.util.AnimationHelper;

class HideTipCallback implements AnimationHelper.AnimationEndListener {

    final FadeOutRunnable outer;

    HideTipCallback(FadeOutRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd() {
        outer.outer.outer.view.collectSuccessView.setVisibility(View.GONE);
    }
}

/*
 * Runnable that, when run, starts the stored animation set on the stored view; if the view is null
 * it does nothing instead of throwing.
 */
package com.brivanix.zapya.util;

import android.view.View;
import android.view.animation.AnimationSet;

final class AnimationStarter implements Runnable {
    final View view;
    final AnimationSet animationSet;

    AnimationStarter(View view, AnimationSet animationSet) {
        this.view = view;
        this.animationSet = animationSet;
    }

    @Override
    public void run() {
        if (view != null) {
            view.startAnimation(animationSet);
        }
    }
}

/*
 * When the show rotation ends, posts a follow-up runnable to the fragment's container, carrying
 * the rotation pivot. Posting makes that step run on the UI thread after this callback has
 * returned.
 */
package com.brivanix.zapya.fragment;

import android.view.animation.Animation;

class ShowTradeAnimationListener implements Animation.AnimationListener {
    /**
     * 所属Fragment.
     */
    final MyPageFragment fragment;
    /**
     * The pivot, in pixels, is half the sharing list layout's width and height, as computed in
     * showTradeLayout.
     */
    private final float centerX;
    private final float centerY;

    ShowTradeAnimationListener(MyPageFragment fragment, final float centerX, final float centerY) {
        this.fragment = fragment;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mContainer.post(new ShowTradeEndRunnable(this,centerX,centerY));
    }
}

package com.brivanix.zapya.fragment;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmRotateAnimation;

/**
 * Second half of the flip back to the share list: the trade view goes, the share list comes and
 * turns in from the other side, 90 to 0 degrees.
 */
class HideTradeEndRunnable implements Runnable {
    final HideTradeAnimationListener listener;
    final float centerX;
    final float centerY;

    HideTradeEndRunnable(HideTradeAnimationListener listener, float centerX, float centerY) {
        this.listener = listener;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        MyPageFragment fragment = listener.fragment;
        fragment.mTradeLayout.setVisibility(View.GONE);
        View sharingList = fragment.mContainer.findViewById(R.id.sharing_list_layout);
        if (sharingList != null) {
            sharingList.setVisibility(View.VISIBLE);
            sharingList.requestFocus();
        }
        DmRotateAnimation rotateAnimation = new DmRotateAnimation(90, 0, centerX, centerY, 310.0f, false);
        rotateAnimation.setDuration(600);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        fragment.mContainer.startAnimation(rotateAnimation);
    }
}

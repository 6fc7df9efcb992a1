package com.brivanix.zapya.fragment;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmRotateAnimation;

/**
 * Second half of the flip to the trade view: the share list goes, the trade view comes, loads
 * who took the shares and turns in from the other side, -90 to 0 degrees.
 */
class ShowTradeEndRunnable implements Runnable {
    final ShowTradeAnimationListener listener;
    final float centerX;
    final float centerY;

    ShowTradeEndRunnable(ShowTradeAnimationListener listener, float centerX, float centerY) {
        this.listener = listener;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        MyPageFragment fragment = listener.fragment;
        View sharingList = fragment.mContainer.findViewById(R.id.sharing_list_layout);
        if (sharingList != null) {
            sharingList.setVisibility(View.GONE);
        }
        fragment.mTradeLayout.setVisibility(View.VISIBLE);
        fragment.mTradeLayout.requestFocus();
        fragment.mTradeLayout.loadTradeInfo();
        DmRotateAnimation rotateAnimation = new DmRotateAnimation(-90, 0, centerX, centerY, 310.0f, false);
        rotateAnimation.setDuration(600);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        fragment.mContainer.startAnimation(rotateAnimation);
    }
}

/*
 * Reacts to a recommended card being collected: marks the card as a favourite, shows the
 * collect-success tip, plays a 600 ms scale, fade-in and rotate animation, then logs an analytics
 * event. The animation chain continues through CollectAnimationCallback, FadeOutRunnable and
 * HideTipCallback, which wait 700 ms, fade the tip out over 500 ms, and then hide it.
 */
package com.brivanix.zapya.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.CollectListener;
import com.brivanix.zapya.util.AnimationHelper;
import com.umeng.analytics.MobclickAgent;

class RecommendCollectCallback implements CollectListener {

    final ProfilePagerView view;
    final ProfileRecommendAdapter.RecommendCell holder;

    RecommendCollectCallback(ProfilePagerView view, ProfileRecommendAdapter.RecommendCell holder) {
        this.view = view;
        this.holder = holder;
    }

    /**
     * All work happens in onCollected; onUncollected needs nothing.
     */
    @Override
    public void onUncollected() {
    }

    @Override
    public void onCollected() {
        // Sets the flag on the cell's card object itself, so the favourite state is kept in the
        // data as well as in the view.
        holder.card.isFavor = 1;

        view.collectSuccessTip.setText(R.string.collect_success);
        view.collectSuccessView.setVisibility(View.VISIBLE);

        // animation
        ScaleAnimation scale = AnimationHelper.createScaleAnimation(0.0f, 1.0f, 0, null);
        AlphaAnimation fade = AnimationHelper.createFadeAnimation(0.0f, 1.0f, 0, null);
        RotateAnimation rotate = AnimationHelper.createRotateAnimation(0, 360, 0, null);
        AnimationSet set = AnimationHelper.createAnimationSet(
                600, new CollectAnimationCallback(this), scale, fade, rotate);

        view.collectSuccessView.startAnimation(set);
        MobclickAgent.onEvent(view.getContext(), "favorCard", "ProfileRecommendList");
    }
}

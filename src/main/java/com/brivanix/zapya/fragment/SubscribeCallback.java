/*
 * Marks a recommended card's album as subscribed when the subscription succeeds and logs the
 * subscription as an analytics event. An unsubscribe result is ignored.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.SubscribeListener;
import com.umeng.analytics.MobclickAgent;

class SubscribeCallback implements SubscribeListener{

    final ProfileRecommendListener parent;
    final ProfileRecommendAdapter.RecommendCell item;

    SubscribeCallback(ProfileRecommendListener listener, ProfileRecommendAdapter.RecommendCell cell) {
        parent = listener;
        item = cell;
    }

    @Override
    public void onSubscribed() {
        // The card is marked subscribed as soon as the request starts; onUnsubscribed leaves the
        // flag unchanged.
        item.card.isSub = 1;
        // The event is logged through the fragment's activity, which this callback reaches through
        // the parent ProfileRecommendListener.
        MobclickAgent.onEvent(parent.fragment.getActivity(), "subscribeAlbum",
                "profileRecommendList");
    }

    @Override
    public void onUnsubscribed() {
    }
}

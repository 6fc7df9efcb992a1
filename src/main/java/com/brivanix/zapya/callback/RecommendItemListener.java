package com.brivanix.zapya.callback;

import com.brivanix.zapya.adapter.ProfileRecommendAdapter;

import android.view.View;

/**
 * Click, long-click, add and remove events for one recommendation cell; only long click also
 * receives the view.
 */
public interface RecommendItemListener {

    void onItemClick(ProfileRecommendAdapter.RecommendCell cell);

    void onItemLongClick(ProfileRecommendAdapter.RecommendCell cell, View view);

    void onItemAdd(ProfileRecommendAdapter.RecommendCell cell);

    void onItemRemove(ProfileRecommendAdapter.RecommendCell cell);

}

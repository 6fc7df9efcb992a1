package com.brivanix.zapya.callback;

import com.brivanix.zapya.adapter.ProfileRecommendAdapter;

import android.view.View;

/**
 * The recommend popup's delete, download, subscribe and collect buttons for one recommendation
 * cell; only download also receives the view.
 */
public interface RecommendItemListener {

    void onDelete(ProfileRecommendAdapter.RecommendCell cell);

    void onDownload(ProfileRecommendAdapter.RecommendCell cell, View view);

    void onSubscribe(ProfileRecommendAdapter.RecommendCell cell);

    void onCollect(ProfileRecommendAdapter.RecommendCell cell);

}

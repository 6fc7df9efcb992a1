/*
 * Callback for a click on a child view inside a recommendation cell's item view.
 */
package com.brivanix.zapya.callback;

import android.view.View;

import com.brivanix.zapya.adapter.ProfileRecommendAdapter;

public interface RecommendItemViewListener {

    void onItemChildClick(View view, ProfileRecommendAdapter.RecommendCell cell, View itemView);
}

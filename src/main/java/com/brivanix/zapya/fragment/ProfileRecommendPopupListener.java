/*
 * Passes a click on a child view of a recommended item to the fragment. The fragment then shows
 * the recommend popup with the clicked view, the cell and the pressed view.
 */
package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.RecommendItemViewListener;

class ProfileRecommendPopupListener implements RecommendItemViewListener{

    final ProfileFragment fragment;

    ProfileRecommendPopupListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(View view, ProfileRecommendAdapter.RecommendCell recommendCell, View pressView) {
        fragment.showRecommendPopupWindow(view, recommendCell, pressView);
    }
}

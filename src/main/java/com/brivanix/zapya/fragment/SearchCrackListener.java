/*
 * Passes a selected video's url, title, thumbnail url and recommend flag straight to onCrackUrl on
 * the search fragment's mSearchCrackDialog.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.VideoSelectCallback;

class SearchCrackListener implements VideoSelectCallback {
    final SearchFragment fragment;

    SearchCrackListener(SearchFragment searchFragment) {
        this.fragment=searchFragment;
    }

    @Override
    public void onVideoSelected(String url, String title, String thumbUrl, boolean isForRecommend) {
        this.fragment.mSearchCrackDialog.onCrackUrl(url, title, thumbUrl, isForRecommend);
    }
}

package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.InviteListener;

/**
 * Forwards invite callbacks unchanged to the fragment's search crack dialog.
 */
class SearchCrackListener implements InviteListener {
    final SearchFragment fragment;

    SearchCrackListener(SearchFragment searchFragment) {
        this.fragment=searchFragment;
    }

    @Override
    public void onInvite(String url, String title, String thumbUrl, boolean isForRecommend) {
        this.fragment.mSearchCrackDialog.onCrackUrl(url, title, thumbUrl, isForRecommend);
    }
}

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
    public void onInvite(String url, String str, String str2, boolean flag) {
        this.fragment.mSearchCrackDialog.onCrackUrl(url, str, str2, flag);
    }
}

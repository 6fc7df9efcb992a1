package com.brivanix.zapya.activity;

import com.brivanix.zapya.callback.InviteListener;

class SearchCrackListener implements InviteListener {
    final SearchActivity activity;
    SearchCrackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInvite(String url, String filename, String nickname, boolean hasToken) {
        this.activity.mSearchCrackDialog.onCrackUrl(url, filename, nickname, hasToken);
    }
}

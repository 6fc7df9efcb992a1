/*
 * Video selection callback that passes the selected url, file name, nickname and token flag
 * unchanged to the search activity's crack dialog.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.callback.VideoSelectCallback;

class SearchCrackListener implements VideoSelectCallback {
    final SearchActivity activity;
    SearchCrackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSelected(String url, String filename, String nickname, boolean hasToken) {
        this.activity.mSearchCrackDialog.onCrackUrl(url, filename, nickname, hasToken);
    }
}

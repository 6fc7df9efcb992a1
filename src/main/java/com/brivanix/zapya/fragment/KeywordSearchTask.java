package com.brivanix.zapya.fragment;

import android.os.Message;

import com.brivanix.zapya.video.ListItem;
import com.brivanix.zapya.video.VideoItemFactory;

import java.util.List;

/**
 * Searches for a keyword and posts the items to the fragment's handler as MSG_UPDATE. arg1 holds
 * the keyword's hash so results from older searches can be recognised.
 */
class KeywordSearchTask implements Runnable {
    final SearchFragment fragment;
    final String keyword;

    KeywordSearchTask(SearchFragment searchFragment, String keyword) {
        this.fragment=searchFragment;
        this.keyword=keyword;
    }

    public void run() {
        boolean isHtml = false;
        int i = 0;
        // isHtml becomes true if the keyword starts with any entry of mHtmlKeywordsList. The lookup
        // then receives false, otherwise true.
        while (i < this.fragment.mHtmlKeywordsList.size()) {
            if (this.keyword.startsWith(this.fragment.mHtmlKeywordsList.get(i))) {
                isHtml = true;
                break;
            }
            i++;
        }
        // The hash is recorded before the search runs, so a later task overwrites it and older
        // results no longer match.
        this.fragment.mCurrentKeywordsHash = this.keyword.hashCode();
        List<ListItem> items = VideoItemFactory.buildItems(com.e.a.a.a.CrackManager.getInstance(fragment.mActivity).search(this.keyword, !isHtml));
        Message message = new Message();
        message.what = SearchFragment.MSG_UPDATE;
        message.arg1 = this.keyword.hashCode();
        message.obj = items;
        this.fragment.mHandler.sendMessage(message);
    }
}

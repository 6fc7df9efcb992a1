/*
 * Runs one search for a keyword and posts the results to the search handler. Before searching it
 * records the keyword's hash as the current one. The same hash goes with the message in arg1, so
 * SearchHandler drops results from an older task.
 */
package com.brivanix.zapya.activity;

import android.os.Message;

import com.e.a.a.a.CrackManager;
import com.brivanix.zapya.video.ListItem;
import com.brivanix.zapya.video.VideoItemFactory;

import java.util.List;

class SearchKeywordTask implements Runnable{
    final SearchActivity activity;
    final String keyword;

    SearchKeywordTask(SearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        boolean isHtml = false;
        @SuppressWarnings("unchecked")
        List<ListItem> newList = null;
        // A keyword that starts with any entry of mHtmlKeywordsList sets isHtml. The search is
        // then called with false as its second argument.
        for (int i = 0; i < activity.mHtmlKeywordsList.size(); i++) {
            if (keyword.startsWith(activity.mHtmlKeywordsList.get(i))) {
                isHtml = true;
                break;
            }
        }
        activity.mCurrentKeywordsHash = keyword.hashCode();
        newList = VideoItemFactory.buildItems(CrackManager.getInstance(activity.getApplicationContext()).search(keyword, !isHtml));
        Message msg = new Message();
        msg.what = SearchActivity.MSG_UPDATE;
        msg.arg1 = keyword.hashCode();
        msg.obj = newList;
        activity.mHandler.sendMessage(msg);
    }
}

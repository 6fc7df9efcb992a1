/*
 * Collects search tags from the tag request. Successful results are appended to the fragment's
 * mOtags and loadTag is called. Errors are only logged.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

import java.util.List;

class SearchTagCallback implements ParsedRequest.ResponseListener {
    final SearchFragment fragment;

    SearchTagCallback(SearchFragment searchFragment) {
        this.fragment=searchFragment;
    }

    @Override
    public void onSuccess(Object result, String url, boolean loadMore) {
        onTagsLoaded((List) result, url, loadMore);
    }

    public void onTagsLoaded(List<TagItem> list, String url, boolean fromCache) {
        // Tags are appended, not replaced, so each success adds to what mOtags already holds. A
        // null list would throw here.
        this.fragment.mOtags.addAll(list);
        this.fragment.loadTag();
    }

    @Override
    public void onError(String url, VolleyError error) {
        DebugLog.debug(SearchFragment.TAG, "no tags got");
    }
}

/*
 * Receives the search tag list. On success the tags are added to mOtags and loadTag is called to
 * show them. On failure only a debug line is logged and mOtags stays as it was.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

import java.util.List;

class SearchTagsCallback implements ParsedRequest.ResponseListener{
    final SearchActivity activity;
    SearchTagsCallback(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(Object response, String cacheKey, boolean responseDelivered) {
        addTags((List<TagItem>) response, cacheKey, responseDelivered);

    }

    public void addTags(List<TagItem> result, String cacheKey, boolean responseDelivered) {
        // Tags are appended rather than replaced, so a second response adds its tags after the
        // first.
        activity.mOtags.addAll(result);
        activity.loadTag();
    }
    @Override
    public void onError(String cacheKey, VolleyError error) {
        DmLog.d(SearchActivity.TAG,"no tags got");
    }
}

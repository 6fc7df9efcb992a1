package com.brivanix.zapya.callback;

public interface VideoSelectCallback {

    /**
     * Receives the chosen video's play url, title and thumbnail url; isForRecommend is true when
     * it is to be recommended rather than downloaded.
     */
    void onVideoSelected(String url, String title, String thumbUrl, boolean isForRecommend);
}

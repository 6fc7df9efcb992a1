package com.brivanix.zapya.callback;

import com.brivanix.library.object.Video;

public interface ItemSelectionListener {

    /**
     * Passes the selected Video together with its list position.
     */
    void onItemSelected(Video file, int position);

    void onRefresh();

    /**
     * The chosen action (play or download) is under way, so the list can close.
     */
    void onActionDone();
}

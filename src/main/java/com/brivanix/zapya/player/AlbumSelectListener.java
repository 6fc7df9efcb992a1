package com.brivanix.zapya.player;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.callback.ItemSelectionListener;

/**
 * The full-screen album list: a chosen episode plays on the album screen, and the list closes
 * when closed or when its action (play or download) is under way.
 */
class AlbumSelectListener implements ItemSelectionListener {
    final VideoPlayerLayout layout;

    AlbumSelectListener(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemSelected(Video file, int position) {
        if (layout.mContext instanceof AlbumDetailActivity) {
            layout.resetSeekBar();
            ((AlbumDetailActivity) layout.mContext).playCard(position);
        }
    }

    @Override
    public void onRefresh() {
        layout.hideAlbumListPopupWindow();
    }

    @Override
    public void onActionDone() {
        layout.hideAlbumListPopupWindow();
    }
}

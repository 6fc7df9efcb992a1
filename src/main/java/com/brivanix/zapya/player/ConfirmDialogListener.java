package com.brivanix.zapya.player;

import android.view.View;

import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.component.CommonDialog;

/**
 * The mobile-data warning: going on starts the video that waited for it, declining leaves the
 * play button to start it later.
 */
class ConfirmDialogListener implements CommonDialog.DialogCallback {
    final VideoPlayerLayout layout;

    ConfirmDialogListener(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPositiveButtonClick() {
        if (layout.mSegInfo != null) {
            if (layout.mCurrentTime > 0) {
                layout.continuePlay(layout.mSegInfo, layout.mCurrentTime, layout.mVideoLength);
            } else {
                layout.play(layout.mSegInfo);
            }
        } else if (layout.mContext instanceof AlbumDetailActivity) {
            ((AlbumDetailActivity) layout.mContext).playCard(layout.mCurrentCardIndex);
        }
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        layout.showLoadInfo(false, 0);
        layout.mCommonPlay.setVisibility(View.VISIBLE);
        return true;
    }
}

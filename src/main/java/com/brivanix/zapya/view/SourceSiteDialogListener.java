/*
 * Handles a pick in the source-site dialog. It stores the chosen index on the ItemSearchAlbum and
 * in ViewStateCache, keyed by row position, then redraws the album with setInfo and closes the
 * dialog.
 */
package com.brivanix.zapya.view;

import android.content.DialogInterface;

 class SourceSiteDialogListener implements DialogInterface.OnClickListener {
    final ItemSearchAlbum itemView;

    SourceSiteDialogListener(ItemSearchAlbum itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        itemView.mSourceSiteIndex = which;
        ViewStateCache.sourceIndexes.put(itemView.mPosition, itemView.mSourceSiteIndex);
        itemView.setInfo(itemView.mAlbum, itemView.mActivity, -1);
        dialog.dismiss();
    }
}

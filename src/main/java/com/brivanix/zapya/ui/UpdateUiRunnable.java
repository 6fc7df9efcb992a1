package com.brivanix.zapya.ui;

import android.view.View;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Shows a first page of a user's shares with the counts per category; the first cursor that
 * arrives is the one later pages continue.
 */
class UpdateUiRunnable implements Runnable {
    final SharingDetailView view;
    final ShareCursor cursor;
    final List shares;

    UpdateUiRunnable(SharingDetailView view, ShareCursor cursor, List shares) {
        this.view = view;
        this.cursor = cursor;
        this.shares = shares;
    }

    @Override
    public void run() {
        if (view.sharingInfo == null) {
            view.sharingInfo = cursor;
        }
        if (shares != null) {
            for (Object share : shares) {
                if (!view.sharingCache.contains(share)) {
                    view.sharingCache.add(share);
                }
            }
        }
        view.adapter.showMore(view.sharingInfo.hasMore());
        view.sharingNone.setVisibility(view.sharingCache.isEmpty() ? View.VISIBLE : View.GONE);
        view.setSummary();
        view.updateTotal();
        view.adapter.notifyDataSetChanged();
    }
}

/*
 * Connects the bottom multi-select bar to the profile fragment. Delete removes the selected cards
 * from pager view 1, and cancel hides the bar through the fragment's bottom-dialog listener.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.BottomActionListener;

class ProfileSelectListener implements BottomActionListener {

    final ProfileFragment fragment;

    ProfileSelectListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelete() {
        fragment.mPagerViews.get(1).deleteCards();
    }

    @Override
    public void onCancel() {
        // Cancelling goes through onHideBottomBar of that listener instead of dismissing the
        // dialog here.
        fragment.mBottomDialogtListener.onHideBottomBar();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // count is shown as the number of selected items.
        fragment.mBottomDialog.setSelectNum(count);
    }
}

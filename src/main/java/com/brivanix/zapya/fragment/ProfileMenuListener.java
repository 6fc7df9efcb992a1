/*
 * Shows and hides the profile fragment's bottom popup window. Hiding it also ends multi-select on
 * pager view 1.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.BottomDialogListener;

class ProfileMenuListener implements BottomDialogListener {

    final ProfileFragment fragment;

    ProfileMenuListener(ProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onShowBottomBar() {

        // Shows the window only when none has been created yet or it is not showing, so repeated
        // calls do not show it twice.
        if (fragment.mBottomPopupWindow == null || !fragment.mBottomPopupWindow.isShowing()) {
            fragment.showBottomPopupWindow();
        }

    }

    @Override
    public void onHideBottomBar() {
        // Dismissing also ends multi-select on the pager view at index 1.
        if (fragment.mBottomPopupWindow != null) {
            fragment.mBottomPopupWindow.dismiss();
            fragment.mPagerViews.get(1).cancelMultiSelectMode();
        }
    }
}

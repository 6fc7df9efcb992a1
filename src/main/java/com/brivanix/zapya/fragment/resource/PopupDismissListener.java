/*
 * Sets the fragment's mPopup to null when the dialog closes, so the field never keeps pointing at
 * a dismissed popup.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;

class PopupDismissListener implements DialogInterface.OnDismissListener {
    final ResourceBaseFragment fragment;

    PopupDismissListener(ResourceBaseFragment f) {
        fragment = f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.mPopup = null;
    }
}

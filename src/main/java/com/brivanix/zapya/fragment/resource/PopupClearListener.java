/*
 * When its dialog closes, it clears the fragment's popup reference, so later code reading mPopup
 * finds null.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;

class PopupClearListener implements DialogInterface.OnDismissListener {
    final ResourceBaseFragment fragment;

    PopupClearListener(ResourceBaseFragment f) {
        fragment = f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.mPopup = null;
    }
}

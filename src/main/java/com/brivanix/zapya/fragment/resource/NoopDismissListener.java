/*
 * A dismiss listener for the fragment's dialogs that does nothing when the dialog closes.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;

class NoopDismissListener implements DialogInterface.OnDismissListener {
    final ResourceBaseFragment fragment;

    NoopDismissListener(ResourceBaseFragment f) {
        fragment = f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}

}

/*
 * Dismiss listener that does nothing; it is set on the delete progress dialog.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

final class EmptyDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

}

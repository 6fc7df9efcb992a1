/*
 * Click listener that does nothing; the alert dialog closes itself on the click.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

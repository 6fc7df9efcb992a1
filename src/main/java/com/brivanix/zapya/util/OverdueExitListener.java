/*
 * OK-button listener for the overdue-version dialog; it sends the app's exit action as a
 * broadcast, using the context held by the owning OverdueChecker.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;
import android.content.Intent;

class OverdueExitListener implements DialogInterface.OnClickListener {
    final OverdueChecker owner;

    OverdueExitListener(OverdueChecker checker) {
        owner = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent("com.brivanix.zapya.action.EXIT");
        owner.context.sendBroadcast(i);
    }
}

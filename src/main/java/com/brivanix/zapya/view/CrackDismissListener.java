/*
 * Clears the shared SearchFragment.isCracking flag whenever the crack dialog is dismissed, however
 * it closes. The stored dialog reference is never read.
 */
package com.brivanix.zapya.view;

import android.content.DialogInterface;

import com.brivanix.zapya.fragment.SearchFragment;

class CrackDismissListener implements DialogInterface.OnDismissListener {


    final DialogSearchCrack crackDialog;

    CrackDismissListener(DialogSearchCrack crackDialog) {
        this.crackDialog = crackDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        SearchFragment.isCracking = false;
    }
}

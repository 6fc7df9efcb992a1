/*
 * Receives a crack result from CrackManager and posts it as a CrackResultRunnable to the dialog's
 * handler, so the UI updates run on that handler's thread.
 */
package com.brivanix.zapya.view;

import com.e.a.a.a.CrackManager;
import com.e.a.a.a.CrackResult;
import com.rallero.video.crack.base.CrackInfo;

class CrackDoneListener implements CrackManager.CrackCallback {

    final DialogSearchCrack crackDialog;

    CrackDoneListener(DialogSearchCrack crackDialog) {
        this.crackDialog = crackDialog;
    }

    @Override
    public void crackDone(int resultCode, CrackInfo crackInfo, CrackResult cracker) {
        // Results that arrive after the dialog is detached are dropped.
        if (!crackDialog.isDetached) {
            crackDialog.mHandler.post(new CrackResultRunnable(this, crackInfo, cracker, resultCode));
        }
    }
}

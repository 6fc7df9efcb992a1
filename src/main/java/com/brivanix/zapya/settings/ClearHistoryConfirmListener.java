/*
 * Handles the buttons of the confirm dialog for clearing chat history. Confirming starts the
 * activity's ClearHistoryTask with false, cancelling does nothing, and both buttons return true.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.component.CommonDialog;

class ClearHistoryConfirmListener implements CommonDialog.DialogCallback {

    final DmChatPreferenceActivity activity;

    ClearHistoryConfirmListener(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPositiveButtonClick() {
        // Passes false here, unlike ExitGroupCallback, which passes true after leaving a group.
        activity.new ClearHistoryTask().execute(false);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

}

/*
 * Connects the report confirmation dialog to the report request: the positive button sends the
 * group id and the reason string through ReportManager, with the response going to the given
 * callback, and both buttons dismiss the dialog.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.account.ReportManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.preference.ReportDialog;

class ReportGroupDialogListener implements ReportDialog.ReportDialogCallback {
    final ReportGroupActivity activity;
    final ParsedRequest.ResponseListener callback;
    final ReportDialog dialog;

    ReportGroupDialogListener(ReportGroupActivity activity, ParsedRequest.ResponseListener callback, ReportDialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick() {
        // Session mode 1 uses reportChatRoom2 and mode 3 uses report2; any other mode sends
        // nothing but still dismisses the dialog.
        if (this.activity.sessionMode == 1) {
            ReportManager.getInstance().reportChatRoom2(this.activity.groupId, this.activity.toReasonStr(),
                    this.callback);
        } else if (this.activity.sessionMode == 3) {
            ReportManager.getInstance().report2(this.activity.groupId, this.activity.toReasonStr(), this.callback);
        }
        this.dialog.dismiss();
    }

    @Override
    public void onNegativeClick() {
        this.dialog.dismiss();
    }
}

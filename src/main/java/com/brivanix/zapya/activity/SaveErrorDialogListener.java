/*
 * Callback for the save-error dialog shown by ProfileSaveTask: the positive button finishes the
 * profile activity, the negative button leaves it open, and both return true.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.component.CommonDialog;

class SaveErrorDialogListener implements CommonDialog.DialogCallback {
    final ProfileSaveTask parentTask;

    SaveErrorDialogListener(ProfileSaveTask parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public boolean onPositiveButtonClick() {
        this.parentTask.activity.finish();
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}

/*
 * Confirm-dialog callback for clearing stars. The positive button deletes every row under
 * StarContract.CONTENT_URI, since no selection is given. Both buttons return true.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.zapya.component.CommonDialog;

class StarClearConfirmListener implements CommonDialog.DialogCallback{
    final StarActivity activity;
    StarClearConfirmListener(StarActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onPositiveButtonClick() {
        activity.getContentResolver().delete(StarContract.CONTENT_URI, null, null);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}

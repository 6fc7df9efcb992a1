/*
 * Answers the delete-record dialog that StrangerSessionAdapter.showDialog opens; the positive and
 * negative handlers both just return true.
 */
package com.brivanix.zapya.adapter;

import com.brivanix.zapya.component.CommonDialog;

class DeleteRecordCallback implements CommonDialog.DialogCallback {
    final StrangerSessionAdapter adapter;

    DeleteRecordCallback(StrangerSessionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public boolean onPositiveButtonClick() {
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}

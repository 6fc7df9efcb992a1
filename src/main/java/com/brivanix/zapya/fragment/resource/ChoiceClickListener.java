package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;

import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.view.DmListDialog;

/**
 * Runs the action at the chosen position of a choice dialog.
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {
    final ResourceBaseFragment fragment;
    final DmListDialog dialog;
    final int[] ids;
    final FileItem action;

    ChoiceClickListener(ResourceBaseFragment f, DmListDialog d, int[] i, FileItem a) {
        fragment = f;
        dialog = d;
        ids = i;
        action = a;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        dialog.dismiss();
        // ids must run parallel to the dialog entries; a position past its end throws.
        int id = ids[arg1];
        action.performAction(fragment.getActivity(), id, new ItemDeleteCallback(this));
    }
}

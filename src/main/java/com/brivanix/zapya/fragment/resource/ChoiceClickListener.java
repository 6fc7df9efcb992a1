/*
 * Handles a choice in a list dialog. It closes the dialog, turns the chosen row into an id, and
 * runs the item's action with a callback that updates the fragment's list afterwards.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;

import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.view.DmListDialog;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final ResourceBaseFragment fragment;
    final DmListDialog dialog;
    /**
     * Ids indexed by dialog row position, so its length must cover every row the dialog shows.
     */
    final int[] ids;
    final FileItem action;

    ChoiceClickListener(ResourceBaseFragment fragment, DmListDialog dialog, int[] ids, FileItem action) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.ids = ids;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        // If which is at or beyond the array length, this throws ArrayIndexOutOfBoundsException.
        int id = ids[which];
        action.performAction(fragment.getActivity(), id, new ItemDeleteCallback(this));
    }
}

/*
 * Handles a tap on one entry of an item's action menu. It closes the dialog, looks up the tapped
 * menu entry, and hands it to the item along with a callback that refreshes or trims the
 * fragment's list.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.brivanix.zapya.util.FileItem;
import com.brivanix.zapya.view.MenuItemSpec;

import java.util.List;

class ItemActionClickListener implements DialogInterface.OnClickListener {
    final ResourceBaseFragment fragment;
    /**
     * Holds MenuItemSpec entries in dialog row order; each is cast on use, so any other element
     * type fails at click time.
     */
    final List items;
    final FileItem action;

    ItemActionClickListener(ResourceBaseFragment fragment, List items, FileItem action) {
        this.fragment = fragment;
        this.items = items;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FragmentActivity activity = fragment.getActivity();

        // getActivity() returns null once the fragment is detached, so nothing runs if the dialog
        // is answered after that.
        if (activity != null) {
            int actionType = ((MenuItemSpec) items.get(which)).getItemId();
            if (actionType == -5) {

            } else if (actionType == -100) {
                // The more-actions popup opens here, and the entry is still passed to
                // performMenuItem below.
                fragment.showMoreAction(action);
            }
            action.performMenuItem((MenuItemSpec) items.get(which), activity, new ItemRemoveCallback(this));
        }
    }
}

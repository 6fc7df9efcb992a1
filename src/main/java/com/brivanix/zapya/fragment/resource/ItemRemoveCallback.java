/*
 * Applies the outcome of a menu action started from an item's action dialog to the fragment's
 * list.
 */
package com.brivanix.zapya.fragment.resource;

import com.brivanix.zapya.util.ResultCallback;

class ItemRemoveCallback implements ResultCallback {
    final ItemActionClickListener parent;

    ItemRemoveCallback(ItemActionClickListener listener) {
        parent = listener;
    }

    @Override
    public void onResult(int res, String message) {
        // A result of 1 triggers a full reload through loader 0. Every other code drops just this
        // item from the adapter and redraws the list.
        if (res == 1) {
            parent.fragment.getLoaderManager().getLoader(0).onContentChanged();
        } else {
            parent.fragment.mResourceAdapter.remove(parent.action);
            parent.fragment.mResourceAdapter.notifyDataSetChanged();
        }
    }
}

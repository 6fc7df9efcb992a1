/*
 * Applies the outcome of an action started from a choice dialog to the list of the fragment that
 * owns that dialog.
 */
package com.brivanix.zapya.fragment.resource;

import com.brivanix.zapya.util.ResultCallback;

class ItemDeleteCallback implements ResultCallback {
    final ChoiceClickListener parent;

    ItemDeleteCallback(ChoiceClickListener listener) {
        parent = listener;
    }

    @Override
    public void onResult(int res, String message) {
        // A result of 1 reloads the data through loader 0, the id both resource fragments
        // register. Any other result removes the item from the adapter and redraws the list, with
        // no reload.
        if (res == 1){
            parent.fragment.getLoaderManager().getLoader(0).onContentChanged();
        } else {
            parent.fragment.mResourceAdapter.remove(parent.action);
            parent.fragment.mResourceAdapter.notifyDataSetChanged();
        }
    }
}

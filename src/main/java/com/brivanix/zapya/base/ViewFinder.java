/*
 * Looks up child views by id and keeps them in a SparseArray held as the parent's tag, so the tag
 * must be unused or already this array.
 */
package com.brivanix.zapya.base;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    // Caches looked-up child views in the parent's tag.
    public static <T extends View> T findView(View parent, int id) {
        SparseArray<View> views = (SparseArray) parent.getTag();
        if (views == null) {
            views = new SparseArray<>();
            parent.setTag(views);
        }
        View view = views.get(id);
        if (view != null) {
            return (T) view;
        }
        // A null result is stored too, but get then returns null, so a missing id is searched
        // again on every call.
        View found = parent.findViewById(id);
        views.put(id, found);
        return (T) found;
    }
}

/*
 * Callback reporting a selected index, or an index with its checked state.
 */
package com.brivanix.zapya.callback;

public interface IndexSelectionListener {
    void onSelect(int idx);

    void onSelectChecked(int idx, boolean checked);
}

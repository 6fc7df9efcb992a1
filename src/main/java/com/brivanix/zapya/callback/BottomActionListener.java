package com.brivanix.zapya.callback;

public interface BottomActionListener {

    void onCancel();

    /**
     * Actions of the profile's bottom delete bar: onSelectionCountChanged gets the number of
     * selected items, onDelete is the delete button, onCancel closes the bar.
     */
    void onSelectionCountChanged(int count);

    void onDelete();
}

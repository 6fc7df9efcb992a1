package com.brivanix.zapya.callback;

public interface BottomActionListener {

    void onShow();

    /**
     * Actions of the profile's bottom delete bar: onProgressChanged gets the number of selected
     * items, onHide is the delete button.
     */
    void onProgressChanged(int progress);

    void onHide();
}

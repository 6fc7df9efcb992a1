package com.brivanix.zapya.callback;

public interface BottomDialogListener {

    /**
     * onShowBottomBar shows the profile's bottom delete bar, onHideBottomBar closes it.
     */
    void onShowBottomBar();

    void onHideBottomBar();
}

package com.brivanix.zapya.callback;

public interface BottomDialogListener {

    /**
     * onPause shows the profile's bottom delete bar, onResume closes it.
     */
    void onPause();

    void onResume();
}

package com.brivanix.zapya.callback;

public interface SearchClickListener {

    /**
     * Called when the search view's edit text is tapped.
     */
    void onSearchClick();
}

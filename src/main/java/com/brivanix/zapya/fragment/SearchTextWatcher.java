/*
 * Forwards each finished edit in the search box to the fragment's afterSearchTextChanged. The
 * before and during-change callbacks are empty, so the fragment sees only the text after each
 * change.
 */
package com.brivanix.zapya.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchFragment fragment;

    SearchTextWatcher(SearchFragment searchFragment) {
        this.fragment=searchFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.fragment.afterSearchTextChanged(editable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

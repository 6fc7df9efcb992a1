/*
 * Passes each finished edit of the search text to the activity's afterSearchTextChanged. The
 * before and during callbacks are empty, so only the text after each change is acted on.
 */
package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher{
    final SearchActivity activity;
    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.afterSearchTextChanged(s);
    }
}

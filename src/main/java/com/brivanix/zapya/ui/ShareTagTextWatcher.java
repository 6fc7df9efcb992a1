package com.brivanix.zapya.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Counts the characters of the tag being typed against the most a tag may have; a longer tag is
 * cut back to that length.
 */
class ShareTagTextWatcher implements TextWatcher {
    static final int MAX_TAG_LENGTH = 10;

    final DmAddShareTagDialog dialog;

    ShareTagTextWatcher(DmAddShareTagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_TAG_LENGTH) {
            s.delete(MAX_TAG_LENGTH, s.length());
        }
        dialog.mTips.setText(s.length() + "/" + MAX_TAG_LENGTH);
    }
}

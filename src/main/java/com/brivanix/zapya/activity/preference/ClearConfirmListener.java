package com.brivanix.zapya.activity.preference;

import com.brivanix.zapya.util.CommonUtils;

/**
 * The single entry of the clear-history confirmation: clears the chat's messages and keeps the
 * screen open.
 */
final class ClearConfirmListener implements CommonUtils.ItemSelectListener {
    final DmChatPreferenceActivity activity;

    ClearConfirmListener(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(Integer index) {
        if (index != null && index == 0) {
            activity.new ClearHistoryTask().execute(false);
        }
    }
}

package com.brivanix.zapya.settings;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

class LeaveGroupCallback  implements ChatRoomManager.OperationListener {
    final LeaveGroupConfirmListener parent;
    LeaveGroupCallback(LeaveGroupConfirmListener p) {
        parent = p;
    }
    @Override
    public void onResult(String id, boolean success, int errorcode, Object obj) {
        if (success) {
            // Result code 1 is recorded for the launching activity before the history is cleared
            // and the screen closes. Failure leaves it unset.
            parent.activity.setResult(1);
            parent.activity.new ClearHistoryTask().execute(true);
        } else {
            parent.activity.toast(R.string.dm_chat_group_exit_fail);
        }
    }
}

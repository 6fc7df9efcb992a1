/*
 * Click handler for a user-picker dialog's confirm button. It reads the adapter's current
 * selection and, when at least one user is chosen, passes the list to the listener and closes the
 * dialog.
 */
package com.brivanix.zapya.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.DmSltUserAdapter;

import java.util.List;

class SelectConfirmListener implements View.OnClickListener {

    final UserActionExecutor executor;

    private final DmSltUserAdapter adapter;

    private final Activity context;

    private final UserActionExecutor.UserSelectListener action;

    private final Dialog dialog;

    SelectConfirmListener(UserActionExecutor executor, DmSltUserAdapter adapter, Activity context, UserActionExecutor.UserSelectListener action, Dialog dialog) {
        this.executor = executor;
        this.adapter = adapter;
        this.context = context;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        List selectUsers = adapter.getSelectUsers();
        // With an empty selection the dialog stays open and only a short toast appears, so the
        // listener is never called with an empty list.
        if (selectUsers.size() != 0) {
            action.onUsersSelected(selectUsers);
            // Dismissal follows the callback, so the dialog is still showing while the listener
            // runs.
            dialog.dismiss();
            return;
        }
        Toast.makeText(
                context,
                R.string.msg_receiver_not_selected, Toast.LENGTH_SHORT).show();
    }
}

package com.brivanix.zapya.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.account.AccountHelper;

/**
 * "OK" of the unbind question: the phone (4) or Sina Weibo (2 on the server, 0 here) binding is
 * removed on the server and on the device, and the screen closes answering which one (extra "UB").
 */
class ConfirmBindListener implements DialogInterface.OnClickListener {
    final BindSuccessActivity activity;

    ConfirmBindListener(BindSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserManager.getInstance().unbind(activity.isFromPhone ? 4 : 2);
        Intent intent = new Intent();
        if (activity.isFromPhone) {
            AccountHelper.removeBindAccount(activity, 4);
            intent.putExtra("UB", "phone");
        } else if (activity.isFromSina) {
            AccountHelper.removeBindAccount(activity, 0);
            intent.putExtra("UB", "weibo");
        } else {
            intent.putExtra("UB", "NULL");
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}

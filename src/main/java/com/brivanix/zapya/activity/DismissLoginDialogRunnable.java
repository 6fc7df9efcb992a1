/*
 * Dismisses the login dialog of the listener's activity. If that activity is not resumed, it only
 * sets needDismiss and leaves the dismissal to whatever reads that flag. It does nothing when the
 * dialog is null or the activity is finishing.
 */
package com.brivanix.zapya.activity;

class DismissLoginDialogRunnable implements Runnable {

    final BaseLoginGuideActivity.SnsLoginListener listener;

    DismissLoginDialogRunnable(BaseLoginGuideActivity.SnsLoginListener snsloginlistener) {
        listener = snsloginlistener;
    }

    @Override
    public void run() {
        if (!listener.activity.isResumed) {
            listener.activity.needDismiss = true;
        } else if (listener.activity.dialog != null && !listener.activity.isFinishing()) {
            listener.activity.dialog.dismiss();
        }
    }
}

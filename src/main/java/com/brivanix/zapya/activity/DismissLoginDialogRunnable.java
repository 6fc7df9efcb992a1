package com.brivanix.zapya.activity;

/**
 * Dismisses the login dialog, or defers this while the activity is not resumed.
 */
class DismissLoginDialogRunnable implements Runnable {

    final BaseLoginGuideActivity.SnsLoginListener listener;

    DismissLoginDialogRunnable(BaseLoginGuideActivity.SnsLoginListener snsloginlistener) {
        listener = snsloginlistener;
    }

    @Override
    public void run() {
        if (!listener.this$0.isResumed) {
            // The flag records the pending dismissal so it can be done later rather than lost.
            listener.this$0.needDismiss = true;
        } else if (listener.this$0.dialog != null && !listener.this$0.isFinishing()) {
            listener.this$0.dialog.dismiss();
        }
    }
}

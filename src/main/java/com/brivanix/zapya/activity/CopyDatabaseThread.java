package com.brivanix.zapya.activity;

/**
 * Copies the bundled address database into place, then has the provinces loaded on the main
 * thread.
 */
class CopyDatabaseThread extends Thread {
    final UserProvinceActivity activity;

    CopyDatabaseThread(UserProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.copyDataBase()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.startGetDataTask();
                    }
                }
            });
        }
    }
}

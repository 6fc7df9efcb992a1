package com.brivanix.zapya.ui;

/**
 * The first shares and wishes of another user are in: the spinner goes and the taken count
 * shows.
 */
class LoadCompleteNotifier implements Runnable {
    final CommonSharingView.LoadTask task;

    LoadCompleteNotifier(CommonSharingView.LoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view().showProgressBar(false);
        task.view().setTotalTaked();
    }
}

package com.brivanix.zapya.activity;

/**
 * Couples the same-time list to the countdown in the title: the countdown holds while the list
 * loads, starts again when it has loaded, and gives way to the no-more text when nothing came.
 */
class SameRefreshListener implements OtherRecAndSameActivity.RefreshListener {

    final OtherRecAndSameActivity activity;

    SameRefreshListener(OtherRecAndSameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshStart() {
        activity.isPause = true;
    }

    @Override
    public void onRefreshFinish() {
        // A stopped page starts counting again only when it resumes.
        if (!activity.stop && !activity.isActivtyStoped) {
            activity.restart();
        }
    }

    @Override
    public void onRefreshFail() {
        activity.stop = true;
        activity.setNoMoreTitle();
    }
}

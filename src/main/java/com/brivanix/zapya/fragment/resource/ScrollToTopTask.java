/*
 * A Runnable that moves the fragment's list or grid back to its first item.
 */
package com.brivanix.zapya.fragment.resource;

class ScrollToTopTask implements Runnable {
    final ResourceBaseFragment fragment;

    ScrollToTopTask(ResourceBaseFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        // mAbsListView must be non-null when this runs, so the task cannot run after the view is
        // gone.
        fragment.mAbsListView.setSelection(0);
    }
}

package com.brivanix.zapya.fragment;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.ui.SharingDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the pages for the new list of users: a user seen before keeps its page, a new one
 * gets a fresh page, and the pager moves to the default user.
 */
class UsersRefreshTask implements Runnable {
    final SharingDetailFragment fragment;

    UsersRefreshTask(SharingDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List pages = new ArrayList();
        for (Object o : fragment.usersList) {
            UserInfo user = (UserInfo) o;
            SharingDetailView view = (SharingDetailView) fragment.viewsCache.get(user.userId);
            if (view == null) {
                view = new SharingDetailView(fragment.getActivity().getApplicationContext(),
                        fragment.connectUser, user, fragment, fragment.executor);
                fragment.viewsCache.put(user.userId, view);
            }
            pages.add(view);
        }
        fragment.sharingViews.clear();
        fragment.sharingViews.addAll(pages);
        fragment.sharingAdapter.notifyDataSetChanged();
        fragment.moveToPage(fragment.findDefaultUser(fragment.defaultUserId));
    }
}

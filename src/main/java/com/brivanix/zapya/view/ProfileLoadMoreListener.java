/*
 * Handles a pull-up on the profile list. It is ignored while a load runs; once data has run out it
 * disables load-more and shows the no-more toast; otherwise it flags the load and fetches the next
 * page from the server.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;

class ProfileLoadMoreListener implements PinnedHeaderRefreshListView.OnLoadMoreListener {

    final ProfilePagerView profileView;

    ProfileLoadMoreListener(ProfilePagerView profileView) {
        this.profileView = profileView;
    }

    @Override
    public void onLoadMore() {
        if (!profileView.isLoadMore) {
            if (profileView.noMoreData) {
                profileView.listView.setLoadMoreEnable(false);
                ToastUtil.showToast(R.string.pull_to_load_more_no_more);
            } else {
                profileView.isLoadMore = true;
                profileView.getDataFromServer();
            }
        }
    }
}

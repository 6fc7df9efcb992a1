package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.zapya.object.ChatListItem;

import java.util.List;

/**
 * Shows a loaded page of the transfer list on the UI thread. A load with loadMore ends the list's
 * refresh, which may go on while older rows remain.
 */
class TransferUiUpdater implements Runnable {
	private final TransferFragment fragment;
	private final boolean loadMore;
	private final List list;

	TransferUiUpdater(TransferFragment fragment, boolean loadMore, List list) {
		this.fragment = fragment;
		this.loadMore = loadMore;
		this.list = list;
	}

	@Override
	public void run() {
		// The view may be gone by the time a load ends.
		if (fragment.mAdapter == null || fragment.getView() == null) {
			return;
		}
		if (loadMore) {
			fragment.mListView.saveSelectPosition();
		}
		fragment.mAdapter.setData((List<ChatListItem>) list);
		fragment.mNoTransferView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		if (loadMore) {
			fragment.mListView.restoreSelectPosition();
			fragment.mListView.onRefreshComplete(!fragment.mIsEnded);
		}
	}
}

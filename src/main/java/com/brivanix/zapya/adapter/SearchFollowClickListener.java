/*
 * Click handler for a search result's follow button: follows the stored id through CommonUtils,
 * using the adapter's context and a follow callback that holds this listener.
 */
package com.brivanix.zapya.adapter;

import android.view.View;

import com.brivanix.zapya.util.CommonUtils;

class SearchFollowClickListener implements View.OnClickListener {

	private final String zapyaId;
	final SearchFriendsAdapter adapter;

	SearchFollowClickListener(SearchFriendsAdapter searchfriendsAdapter, String zapyaId) {
		this.adapter = searchfriendsAdapter;
		this.zapyaId = zapyaId;
	}

	@Override
	public void onClick(View v) {
		CommonUtils.followUser(adapter.mContext, null, zapyaId, new SearchFollowCallback(this));
	}
}

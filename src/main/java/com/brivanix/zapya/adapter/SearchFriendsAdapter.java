/*
 * Shows user search results as UserCard rows, each titled with the user's id and offering a follow
 * button for users who are not followed yet. setData replaces the results and addData appends to
 * them, and each ends with one notify.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.account.SearchManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.UserCard;

import java.util.List;

public class SearchFriendsAdapter extends ArrayAdapter<SearchManager.UserItem> implements
		PinnedHeaderRefreshListView.PinnedHeaderAdapter {

	private LayoutInflater inflater;
	Context mContext;

	public SearchFriendsAdapter(Context context) {
		super(context, 0);
		mContext = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever the results are replaced.
		return position;
	}

	public void setData(List<SearchManager.UserItem> list) {
		clear();
		addData(list);
	}

	@SuppressLint("NewApi")
	public void addData(List<SearchManager.UserItem> list) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			addAll(list);
		} else {
			for (SearchManager.UserItem s : list) {
				add(s);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dana_list_item_layout, null);
		}
		UserCard card = (UserCard) convertView;

		// Recycled cards are reset to the default visibility before binding.
		card.group.setVisibility(View.GONE);
		card.middle.setVisibility(View.VISIBLE);
		card.genderView.setVisibility(View.VISIBLE);
		card.signature.setVisibility(View.VISIBLE);

		SearchManager.UserItem friend = getItem(position);
		String zapyaId = friend.id;
		if (!TextUtils.isEmpty(zapyaId)) {
			card.setUser(new DmUser(zapyaId, friend.name), 0, true);
			// A followed user's button gets the follow text and no listener; otherwise a click
			// follows the id stored in the button's tag.
			if (RelationManager.getInstance().isFollowing(zapyaId)) {
				card.followBtn.setOnClickListener(null);
				card.followBtn.setText(R.string.follow);
			} else {
				card.followBtn.setTag(zapyaId);
				card.followBtn.setOnClickListener(new SearchFollowClickListener(this, zapyaId));
			}
		} else {
			// Without an id, the button's tag and listener are cleared so that a recycled card
			// does not act for its previous user.
			card.followBtn.setTag(null);
			card.followBtn.setOnClickListener(null);
		}

		card.title.setText(friend.id);

		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}
}

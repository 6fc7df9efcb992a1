/*
 * Shows a list of DmUser rows as UserCard views and narrows them by a typed name through its
 * Filter. Rows come from mFansList and not from ArrayAdapter's own storage, because getCount and
 * getItem are overridden. setData points both mFansList and the filter's source list at the
 * caller's list, and addData appends to mFansList. A filter pass replaces mFansList with its
 * matches, and since the filter reads the source list, setData must run before filtering. Pinned
 * headers are never shown.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.PinyinConverter;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.UserCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of users (fans or followed users) that can be filtered by name.
 */
public class FansAdapter extends ArrayAdapter<DmUser> implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {

	/**
	 * The rows on display: the list from setData, or the result of the latest filter pass.
	 */
	private List<DmUser> mFansList;
	/**
	 * User ids to flag as new on their cards; when null, cards are bound through the overload
	 * without the flag.
	 */
	private List<String> newFans;
	private int type;
	private boolean isMy;

	private FilterFriend mFilter;
	private ArrayList<DmUser> mDisplayData;
	/**
	 * Unfiltered source that both filter steps read; only setData assigns it.
	 */
	private List<DmUser> list;

	public FansAdapter(Context context, int res, int type, List<String> newFans) {
		super(context, res);
		this.type = type;
		this.newFans = newFans;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new FilterFriend();
		}
		return mFilter;
	}

	public void setData(List<DmUser> list) {
		this.mFansList = list;
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends each user that mFansList does not already contain, then notifies once; creates the
	 * row list if setData has not run yet.
	 */
	public void addData(List<DmUser> list) {
		if (mFansList == null) {
			mFansList = new ArrayList<DmUser>();
		}
		setNotifyOnChange(false);
		for (DmUser user : list) {
			if (mFansList.contains(user)) {
				continue;
			} else {
				mFansList.add(user);
			}

		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFansList != null ? mFansList.size() : 0;
	}

	@Override
	public DmUser getItem(int position) {
		// Returns null past the end, so getView leaves such a row unbound instead of throwing.
		return mFansList != null && position < mFansList.size() ? mFansList.get(position) : null;
	}

	private void setSearchData(List<DmUser> list) {
		this.mDisplayData = (ArrayList<DmUser>) list;
		this.mFansList = mDisplayData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.dana_list_item_layout, null);
		}

		final DmUser feed = getItem(position);
		if (feed != null) {
			// Relies on the inflated layout's root being a UserCard.
			UserCard card = (UserCard) convertView;
			if (newFans != null) {
				card.setUser(feed, this.type, isMy, newFans.contains(feed.userId));
			} else {
				card.setUser(feed, this.type, isMy);
			}
		}

		return convertView;
	}

	public void setMy(boolean my) {
		this.isMy = my;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	class FilterFriend extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// Filtering compares names, not users; publishResults maps the kept names back to
			// users.
			ArrayList<String> keep = new ArrayList<String>();
			List<DmUser> source = list;
			for (int i = 0; i < source.size(); i++) {
				keep.add(source.get(i).name);
			}
			if (constraint == null || constraint.length() == 0) {
				filterResults.values = keep;
				filterResults.count = keep.size();

				return filterResults;
			} else {
				String text = constraint.toString();
				final int count = keep.size();
				final ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String value = keep.get(i);
					// A name is kept if either its pinyin form or the name itself contains the
					// text, both lowercased; for example "nn" keeps "Anna" through the plain-name
					// test.
					String sortKey = PinyinConverter.toPinyinSegmented(value);
					if (sortKey.toLowerCase().contains(text.toLowerCase())) {
						newValues.add(value);
					} else {
						if (value.toLowerCase().contains(text.toLowerCase())) {
							newValues.add(value);
						}
					}
				}
				filterResults.values = newValues;
				filterResults.count = newValues.size();
				return filterResults;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			// Runs on the UI thread after performFiltering. Each kept name picks up every user in
			// list with that name, and contains stops repeats: two users named "Anna" put "Anna"
			// twice in the results, the first pass adds both users and the second adds nothing.
			mDisplayData = new ArrayList<DmUser>(filterResults.count);
			if (filterResults.values != null) {
				ArrayList<String> values = (ArrayList<String>) filterResults.values;
				for (String name : values) {
					for (DmUser user : list) {
						if (user.name.equals(name) && !mDisplayData.contains(user)) {
							mDisplayData.add(user);
						}
					}
				}
			}
			setSearchData(mDisplayData);
			notifyDataSetChanged();
		}

	}

}

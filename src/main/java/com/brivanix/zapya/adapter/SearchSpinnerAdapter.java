/*
 * Spinner adapter over search types, each a numeric code with a display name. Both the closed
 * spinner and its dropdown draw every entry from the search_type_item layout.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class SearchSpinnerAdapter extends ArrayAdapter<SearchSpinnerAdapter.SearchType> {

	public static final class SearchType {
		public int typeCode;
		public String displayName;

		public SearchType(int typeCode, String displayName) {
			this.typeCode = typeCode;
			this.displayName = displayName;
		}

		@Override
		public final String toString() {
			return displayName;
		}
	}

	public SearchSpinnerAdapter(Context context, int resource, int textViewResourceId, SearchType[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		view = view == null ? inflater.inflate(R.layout.search_type_item, null) : view;
		TextView searchType = (TextView) view.findViewById(R.id.search_type);
		SearchType item = getItem(pos);
		searchType.setText(item.displayName);

		return view;
	}

	@Override
	public View getDropDownView(int pos, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating against the parent without attaching lets the dropdown row take its layout
		// parameters from the parent.
		view = view == null ? inflater.inflate(R.layout.search_type_item, parent, false) : view;
		TextView searchType = (TextView) view.findViewById(R.id.search_type);
		SearchType item = getItem(pos);
		searchType.setText(item.displayName);
		// Dropdown rows get 5 px of vertical padding and hide the select icon, which only the
		// closed spinner shows.
		view.setPadding(0, 5, 0, 5);
		view.findViewById(R.id.select_icon).setVisibility(View.GONE);
		return view;
	}
}

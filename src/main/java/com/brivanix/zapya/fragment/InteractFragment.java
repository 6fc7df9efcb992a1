/*
 * Shows a grid of interaction entries and opens an activity for the one tapped. onViewCreated
 * builds four InteractItem records, each a string key plus title, description and icon resource
 * ids. It hands them to InteactGridAdapter, which inflates and binds one cell per item. A tap goes
 * through mOnClickListener to onGridItemClick, which reads the item's key and picks the activity
 * to start.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MyShareActivity;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.activity.WishListActivity;

import java.util.ArrayList;
import java.util.List;

public class InteractFragment extends Fragment {
	/**
	 * ArrayAdapter.addAll first appeared in API 11, one level above GINGERBREAD_MR1, so older
	 * devices add the items one by one.
	 */
	private static final boolean CAN_ADD_ALL = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	private static final String TAG = InteractFragment.class.getSimpleName();
	private static final String KEY_SHARES = "shares";
	private static final String KEY_WISHES = "wishes";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_GAME = "game";
	private static final String KEY_HOT = "hot";
	private InteactGridAdapter mGridAdapter;
	private GridView mGridView;
	/**
	 * Raw list of InteractItem; its order is the grid order, since the adapter shows items by
	 * position.
	 */
	private List items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.interact_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mGridView = (GridView) getView().findViewById(R.id.gridViewId);
		mGridAdapter = new InteactGridAdapter(getActivity());
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(mOnClickListener);
		
		// Rebuilt on every view creation; setData clears the adapter first, so entries never
		// double up.
		items = new ArrayList();    
		items.add(new InteractItem(KEY_SHARES, R.string.interact_store, R.string.interact_des_store, R.drawable.zapya_interactive_share));
		items.add(new InteractItem(KEY_WISHES, R.string.interact_wish, R.string.interact_des_wish, R.drawable.zapya_interactive_desire));
		items.add(new InteractItem(KEY_PHONE, R.string.interact_phone, R.string.interact_des_phone, R.drawable.zapya_interactive_phone));
		items.add(new InteractItem(KEY_HOT, R.string.interact_hot, R.string.interact_des_hot, R.drawable.zapya_interactive_hot));

		mGridAdapter.setData(items);
	}

	/**
	 * Value holder in which key drives the click dispatch, while the three int fields are resource
	 * ids used only for display.
	 */
	public static final class InteractItem {
		public InteractItem(String key, int titleRes, int descriptionRes,
				int iconRes) {
			super();
			this.key = key;
			this.titleRes = titleRes;
			this.descriptionRes = descriptionRes;
			this.iconRes = iconRes;
		}

		public String key;
		int titleRes;
		int descriptionRes;

		int iconRes;
	}

	public class InteactGridAdapter extends ArrayAdapter {
		private final LayoutInflater mInflater;

		public InteactGridAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the adapter contents, and null data leaves it empty. Every element must be an
		 * InteractItem, because getView casts without checking.
		 */
		public void setData(List data) {
			clear();
			if (data != null) {
				if (CAN_ADD_ALL) {
					addAll(data);
				} else {
					for (Object item : data) {
						add((InteractItem) item);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// Recycled cells are reused as they are, so every field below is set again to
			// overwrite the previous item's icon and text.
			if (convertView == null) {
				view = mInflater
						.inflate(R.layout.interact_item, parent, false);
			} else {
				view = convertView;
			}
			InteractItem item = (InteractItem) getItem(position);

			ImageView imageView = ((ImageView) view.findViewById(R.id.icon));
			imageView.setImageResource(item.iconRes);
			imageView
					.setBackgroundResource(R.drawable.interact_background);

			TextView textView = ((TextView) view.findViewById(R.id.name));
			textView.setText(item.titleRes);

			textView = ((TextView) view.findViewById(R.id.description));
			textView.setText(item.descriptionRes);
			return view;
		}

	}

	/**
	 * The position indexes the adapter, so the list order built in onViewCreated decides which key
	 * is read. Comparing from the constant side keeps a null key from throwing.
	 */
	public void onGridItemClick(GridView g, View v, int position, long id) {

		InteractItem item = (InteractItem) mGridAdapter.getItem(position);
		String key = item.key;
		if (KEY_SHARES.equals(key)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyShareActivity.class);
			getActivity().startActivity(intent);
		} else if (KEY_WISHES.equals(key)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), WishListActivity.class);
			getActivity().startActivity(intent);
		} else if (KEY_PHONE.equals(key)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SessionActivity.class);
			// The extras tell SessionActivity it was opened from here and set default_page to 0.
			intent.putExtra("fromInteract", true);
			intent.putExtra("default_page", 0);
			getActivity().startActivity(intent);
		} else if (KEY_GAME.equals(key)) {

		}

	}

	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cast holds because this listener is attached only to mGridView.
			onGridItemClick((GridView) parent, view, position, id);
		}
	};
}

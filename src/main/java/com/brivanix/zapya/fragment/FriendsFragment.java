/*
 * Shows the friends screen and turns taps on its three items into activity launches: item_1 opens
 * InviteFriendsNewActivity, item_2 opens UserFriendListActivity and item_3 opens
 * VerifiedUsersActivity.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.InviteFriendsNewActivity;
import com.brivanix.zapya.activity.UserFriendListActivity;
import com.brivanix.zapya.activity.VerifiedUsersActivity;

public class FriendsFragment extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friends_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getView() returns the view just inflated by onCreateView, so it is the same as the view
		// argument.
		View content = getView();

		View item1 = content.findViewById(R.id.item_1);
		// Clickability is set explicitly, though setOnClickListener also makes the view clickable.
		item1.setClickable(true);
		item1.setOnClickListener(listener);

		View item2 = content.findViewById(R.id.item_2);
		item2.setClickable(true);
		item2.setOnClickListener(listener);

		View item3 = content.findViewById(R.id.item_3);
		item3.setClickable(true);
		item3.setOnClickListener(listener);

	}

	/**
	 * One listener serves all three items and tells them apart by view id; a view with any other
	 * id starts nothing.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.item_1) {
				Intent intent = new Intent(getActivity(), InviteFriendsNewActivity.class);
				startActivity(intent);
			} else if (id == R.id.item_2) {
				Intent intent = new Intent(getActivity(),
						UserFriendListActivity.class);
				startActivity(intent);
			} else if (id == R.id.item_3) {
				Intent intent = new Intent(getActivity(),
						VerifiedUsersActivity.class);
				startActivity(intent);
			}
		}
	};
}

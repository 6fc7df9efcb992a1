/*
 * Shows the nickname of the first user in the "users" parcelable list passed in the fragment
 * arguments.
 */
package com.brivanix.zapya.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;

import java.util.ArrayList;

public class SessionUserHeadFragment extends Fragment {

	ArrayList users = null;
	UserInfo info = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a non-empty "users" list; a missing bundle, list or element
		// throws here, and only element 0 is used.
		users = getArguments().getParcelableArrayList("users");
		info = (UserInfo) users.get(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the XML root are not applied.
		View view = inflater.inflate(R.layout.session_userhead_fragment, null);
		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		user_name.setText(info.nickName);
		return view;
	}
}

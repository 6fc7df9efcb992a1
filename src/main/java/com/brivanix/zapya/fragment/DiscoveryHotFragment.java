/*
 * Shows other_and_same_layout with its title bar hidden and fills its content area with a hot-type
 * feed. Once the view exists, initFragment adds a HotFragment through the child fragment manager
 * under the tag "content", with a "type" argument of TYPE_HOT.
 */
package com.brivanix.zapya.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.zapya.R;

public class DiscoveryHotFragment extends Fragment {
    private FragmentManager fm;
	private FeedBaseFrament contentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it gets no layout params from the container.
		return View.inflate(getActivity(), R.layout.other_and_same_layout, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		initFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initFragment() {
		// Adds into R.id.content through this fragment's child manager.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		contentFragment = new HotFragment();
		// The arguments are attached before the fragment is added, so they are in place when it
		// starts.
		Bundle contentBundle = new Bundle();
		contentBundle.putInt("type", FeedBaseFrament.TYPE_HOT);
		contentFragment.setArguments(contentBundle);
		
		transaction.add(R.id.content, contentFragment, "content");
		transaction.show(contentFragment);
		// This commit does not throw if state was already saved, but the add can then be lost on
		// restore.
		transaction.commitAllowingStateLoss();
	}
}

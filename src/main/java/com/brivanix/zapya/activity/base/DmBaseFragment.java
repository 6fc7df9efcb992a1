/*
 * Gives fragments toast helpers that post to the hosting activity's UI thread and do nothing when
 * no activity is attached.
 */
package com.brivanix.zapya.activity.base;

import roboguice.fragment.RoboFragment;

public class DmBaseFragment extends RoboFragment {

	protected void toast(int id) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new FragmentResourceToastRunnable(this, id));
		}
	}

	protected void toast(String string) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new FragmentTextToastRunnable(this, string));
		}
	}

}

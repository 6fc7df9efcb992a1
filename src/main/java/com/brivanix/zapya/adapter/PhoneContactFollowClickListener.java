/*
 * Click handler for a contact's follow button: follows the stored id through CommonUtils, using
 * the adapter's activity and a follow callback that holds this listener.
 */
package com.brivanix.zapya.adapter;

import android.view.View;

import com.brivanix.zapya.util.CommonUtils;

class PhoneContactFollowClickListener implements View.OnClickListener {

	private final String zapyaId;
	final PhoneContactListAdapter adapter;

	PhoneContactFollowClickListener(PhoneContactListAdapter contactListAdapter, String zapyaId) {
		this.adapter = contactListAdapter;
		this.zapyaId = zapyaId;
	}

	@Override
	public void onClick(View v) {
		CommonUtils.followUser(adapter.context, null, zapyaId, new PhoneContactFollowCallback(this));
	}
}

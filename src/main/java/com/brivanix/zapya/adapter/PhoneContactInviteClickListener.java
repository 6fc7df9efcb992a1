/*
 * Click handler for a contact's invite button: looks up the contact at the stored position when
 * clicked and passes it to the adapter's goInvite.
 */
package com.brivanix.zapya.adapter;

import android.view.View;

class PhoneContactInviteClickListener implements View.OnClickListener {

	final PhoneContactListAdapter adapter;
	private final int position;

	PhoneContactInviteClickListener(PhoneContactListAdapter contactListAdapter, int position) {
		this.adapter = contactListAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.goInvite(adapter.getItem(this.position));
	}
}

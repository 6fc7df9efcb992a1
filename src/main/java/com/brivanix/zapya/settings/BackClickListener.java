/*
 * Routes an action-bar back click to the list preference activity's onBackPressed, so both exits
 * behave alike.
 */
package com.brivanix.zapya.settings;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final DmListPreferenceActivity owner;

	BackClickListener(DmListPreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.onBackPressed();
	}

}

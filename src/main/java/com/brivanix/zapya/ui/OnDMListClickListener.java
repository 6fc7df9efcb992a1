package com.brivanix.zapya.ui;

import android.content.DialogInterface;

/**
 * A DmListDialog listener that only wants the position of the tapped row.
 */
public abstract class OnDMListClickListener implements DialogInterface.OnClickListener {

	public abstract void onItemClick(int position);

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onItemClick(which);
	}
}

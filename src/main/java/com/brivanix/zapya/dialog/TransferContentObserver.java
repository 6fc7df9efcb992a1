package com.brivanix.zapya.dialog;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Shows the transfer record again when its row changes, for example while it is still
 * transferring.
 */
class TransferContentObserver extends ContentObserver {
	private final DmFilePropertyDialog dialog;

	TransferContentObserver(DmFilePropertyDialog dialog, Handler handler) {
		super(handler);
		this.dialog = dialog;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (dialog.isShowing() && dialog.mId != null) {
			dialog.setViewByTransferId(dialog.mId);
		}
	}
}

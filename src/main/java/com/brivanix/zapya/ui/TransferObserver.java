package com.brivanix.zapya.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the property dialog when its transfer log row changes, at most once per 3-second
 * burst of changes.
 */
class TransferObserver extends ContentObserver {
	final DmFilePropertyDialog dialog;

	TransferObserver(DmFilePropertyDialog dialog, Handler handler) {
		super(handler);
		this.dialog = dialog;
	}

	@Override
	public void onChange(boolean selfChange) {
		// The first change sets the flag and schedules the reload; later ones in the window are
		// picked up by it.
		if (!dialog.mRequestFlag.get()) {
			dialog.mRequestFlag.set(true);
			dialog.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.mRequestFlag.set(false);
					dialog.setViewByTransferId(dialog.mId);
				}
			}, 3000);
		}
	}
}

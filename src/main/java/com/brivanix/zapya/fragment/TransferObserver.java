package com.brivanix.zapya.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the transfer list when the transfer provider reports a change.
 */
class TransferObserver extends ContentObserver {
	private final TransferFragment fragment;

	TransferObserver(TransferFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		fragment.loadData(false, false);
	}
}

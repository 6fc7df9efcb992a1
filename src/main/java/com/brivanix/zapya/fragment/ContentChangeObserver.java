package com.brivanix.zapya.fragment;

import android.database.ContentObserver;

/**
 * A changed message reloads the conversation list, unless a reload is already queued.
 */
class ContentChangeObserver extends ContentObserver {
	/** PrivateTransferFragment's reload message. */
	static final int RELOAD = 801;
	private final PrivateTransferFragment fragment;

	ContentChangeObserver(PrivateTransferFragment fragment) {
		super(fragment.mHandler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (!fragment.mHandler.hasMessages(RELOAD)) {
			fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(RELOAD, false));
		}
	}
}

package com.brivanix.zapya.view;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.util.OperationHelper;

/**
 * The confirmation before unsubscribing from a user of the fans list: confirmed, the
 * subscription ends; either button closes the dialog.
 */
class UnsubscribeConfirmCallback implements CommonDialog.DialogCallback {
	private final ItemProfileFansView view;
	private final SubscribeCallback callback;

	UnsubscribeConfirmCallback(ItemProfileFansView view, SubscribeCallback callback) {
		this.view = view;
		this.callback = callback;
	}

	@Override
	public boolean onPositiveButtonClick() {
		OperationHelper.changeChannelSubscription(view.mContext, false, view.mFans.relation,
				view.mFans.id, callback);
		return true;
	}

	@Override
	public boolean onNegativeButtonClick() {
		return true;
	}
}

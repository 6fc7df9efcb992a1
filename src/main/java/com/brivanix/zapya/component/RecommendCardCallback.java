package com.brivanix.zapya.component;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;

/**
 * Result of a card created by RecommendDialog: closes the progress dialog, shows a toast and tells
 * the dialog's listener.
 */
class RecommendCardCallback implements ParsedRequest.ResponseListener<Boolean> {
	final RecommendDialog recommendDialog;
	final DmProgressDialog progressDialog;

	RecommendCardCallback(RecommendDialog dialog, DmProgressDialog progressDialog) {
		this.recommendDialog = dialog;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onSuccess(Boolean result, String url, boolean isSoftError) {
		progressDialog.dismiss();
		ToastUtil.show(R.string.recommend_success);
		if (recommendDialog.listener != null) {
			recommendDialog.listener.recommendFinish(0);
		}
	}

	@Override
	public void onError(String url, VolleyError error) {
		progressDialog.dismiss();
		ToastUtil.show(R.string.recommend_fail);
		if (recommendDialog.listener != null) {
			recommendDialog.listener.recommendFinish(error.errorCode);
		}
	}
}
